package danma

import android.content.Context

/**
 * 弹幕控制层接口
 */
interface DanmaController {

    /**
     * 配置弹幕参数（速度、发射间隔）
     */
    fun configure(danmaConfig: DanmaConfig)

    /**
     * 设置弹幕数据源
     */
    fun setDanmas(danmas: List<DanmaItem?>?)

    /**
     * 启动弹幕滚动
     * @param offsetTime 开始时间
     */
    fun start(offsetTime: Long = 0)

    /**
     * 停止弹幕滚动
     */
    fun stop()

    /**
     * 创建与控制器绑定的 DanmaView（View 层）
     */
    fun createView(context: Context): DanmaView
}
