package com.ralmeto.tosguide.entity

/**
 * 一个代表区域内二级关卡信息的类
 * */
data class LevelSecondInfo(
    val levelName: String, // 关卡名字
    val levelType: Int, // 关卡类型
    val areaName: String // 所属区域的名字
)
