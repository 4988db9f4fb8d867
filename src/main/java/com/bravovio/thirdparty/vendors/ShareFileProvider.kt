package com.bravovio.thirdparty.vendors

import androidx.core.content.FileProvider

// 创建FileProvider来解析file://转为content://
class ShareFileProvider : FileProvider()
