package danma

/**
 * 弹幕管理（单例），持有当前的弹幕控制器
 */
object DanmaManager {
    /**
     * 当前激活的弹幕控制器。
     */
    var controller: DanmaController? = DefaultDanmaController()
}
