// Stand-in for ARouter's route table: each manifest activity's @Route path, read from its class file.
package com.alibaba.android.arouter.core

import android.content.pm.PackageManager
import com.alibaba.android.arouter.facade.Postcard
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import org.objectweb.asm.AnnotationVisitor
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassVisitor
import org.objectweb.asm.Opcodes

object LogisticsCenter {
    // @Route is kept in the class file only, so it is read from there rather than by reflection.
    private val routes: Map<String, Class<*>> by lazy {
        val app = ARouter.application
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities
        activities.orEmpty().mapNotNull { info ->
            val type = runCatching { Class.forName(info.name, false, app.classLoader) }.getOrNull() ?: return@mapNotNull null
            var path: String? = null
            type.classLoader?.getResourceAsStream(info.name.replace('.', '/') + ".class")?.use {
                ClassReader(it).accept(object : ClassVisitor(Opcodes.ASM9) {
                    override fun visitAnnotation(descriptor: String, visible: Boolean): AnnotationVisitor? =
                        if (descriptor != "L" + Route::class.java.name.replace('.', '/') + ";") null
                        else object : AnnotationVisitor(Opcodes.ASM9) {
                            override fun visit(name: String?, value: Any?) {
                                if (name == "path") path = value as String
                            }
                        }
                }, ClassReader.SKIP_CODE)
            }
            path?.let { it to type }
        }.toMap()
    }

    /** Fills in the postcard's page; an unknown path throws. */
    @JvmStatic
    fun completion(postcard: Postcard) {
        // ARouter throws NoRouteFoundException for an unknown path; this throws
        // IllegalStateException.
        postcard.destination = routes[postcard.path] ?: throw IllegalStateException("There is no route match the path [${postcard.path}]")
    }
}
