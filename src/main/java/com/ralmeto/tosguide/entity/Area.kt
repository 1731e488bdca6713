package com.ralmeto.tosguide.entity

/**
 * 代表一个区域实体，有区域名字，和区域图标的名字组成
 * */
data class Area(
    val areaName: String, // 区域名字
    val areaIconName: String // 区域图标的名字
)
