package com.ralmeto.tosguide.entity

/**
 * 一个代表二级关卡内三级关卡信息的类
 * */
data class LevelThirdInfo(
    val levelDisplayName: String, // 关卡显示名字
    val levelCode: String, // 关卡代码
    val levelIconName: String, // 关卡图标的名字
    val levelType: Int, // 关卡类型
    val secondLevelName: String // 三级关卡归属的二级关卡的名字
)
