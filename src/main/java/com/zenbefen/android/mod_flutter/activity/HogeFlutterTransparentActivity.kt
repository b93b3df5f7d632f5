package com.zenbefen.android.mod_flutter.activity

/**
 * 透明背景的flutter页面容器（浮层、弹窗页面）
 */
class HogeFlutterTransparentActivity : HogeFlutterActivity()
