package com.bravovio.report.model

/**
 * Each event is sent as a (type_name, type_event) pair, and several events share one type_name.
 */
enum class SpmReportTypeEnum(val type_name: String, val type_event: String) {
    SYS_START("sys", "start"),//系统启动事件
    SYS_END("sys", "end"),//系统退出事件
    SYS_FOREGROUND("sys", "foreground"),//系统显示事件
    SYS_BACKGROUND("sys", "background"),//系统隐藏事件
    PV_SHOW("pv", "show"),//页面展示事件
    PV_SHOW_BACK("pv", "show-back"),//页面返回事件
    PV_HIDDEN("pv", "hidden"),//页面隐藏事件
    CLICK("click", "click"),//点击行为事件
    EXPOSE("expose", "expose"),//曝光行为事件
    LOG("log", "log")//日志记录事件
}
