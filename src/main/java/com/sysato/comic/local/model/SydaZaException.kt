package com.sysato.comic.local.model

/**
 * 解析本地文件异常
 */
sealed class SydaZaException(message: String) : Exception(message) {

    /**
     * 文件不存在异常
     */
    class FileNotExistException(message: String) : SydaZaException(message)

    /**
     * 目标文件夹已存在异常
     */
    class TargetDirAlreadyExistException(message: String) : SydaZaException(message)

    /**
     * 解析失败异常
     */
    class ParserFailedException(message: String) : SydaZaException(message)
}
