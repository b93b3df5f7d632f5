/*
 * Names the permission arrays that callers pass to permission checks. Most of them come from
 * PermissionHelper.
 */
package app.permission

import android.Manifest
import android.content.Context
import permission.PermissionHelper

/**
 * checkPermission 的权限组
 */
object PermissionGroups {
    fun audio() = PermissionHelper.getRecordPermissions()

    fun camera() = arrayOf(Manifest.permission.CAMERA)

    /**
     * Camera first, then the audio permissions, in one new array.
     */
    fun cameraAudio() = camera() + audio()

    fun imageStorage() = PermissionHelper.getImagePermissions()

    fun location() = PermissionHelper.getLocationPermissions()

    fun calendar() = PermissionHelper.getCalendarPermissions()

    fun videoStorage() = PermissionHelper.getVideoPermissions()

    /**
     * The vararg is copied into an array for PermissionHelper.hasPermissions.
     */
    fun hasAll(context: Context, vararg permissions: String) = PermissionHelper.hasPermissions(context, arrayOf(*permissions))
}
