package kr.pelvara.common.setting.premium

enum class SubscribeState { NONE, ACTIVE, CANCEL }
