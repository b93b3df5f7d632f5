package vc

/** A permission group whose explain dialog is kept per app version (`<action>_version_code`). */
enum class PermissionAction { audio, camera, cameraAudio, imageStorage, location, calendar, videoStorage }
