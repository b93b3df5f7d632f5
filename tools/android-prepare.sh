#!/bin/sh
# Build step (Maven's initialize phase): puts the AARs' classes on the class path, makes the R
# classes with Debian's aapt and tells Robolectric where the packaged resources are.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The R packages that the code imports besides the manifest's own
APP_PACKAGES="com.zenbefen.android.lib_base:com.zenbefen.android.lib_architecture:com.zenbefen.android.lib_hogeview:com.zenbefen.android.mod_home:com.zenbefen.android.comp_scan"

mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_args=""
packages="$APP_PACKAGES"
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" classes.jar 'res/*' AndroidManifest.xml 'libs/*.jar' -d "$dir" 2>/dev/null || true
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d $T/classes
            # Kotlin finds top-level functions (e.g. lifecycleScope) through the .kotlin_module files
            [ -f "$jar" ] && unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d $T/classes 2>/dev/null || true
        done
        # aapt v1 rejects <id name="x"/> in values files; the framework it links against (API 29)
        # lacks the attributes of folders for API 31 and later
        rm -rf "$dir"/res/*-v3[1-9]*
        [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' \
            -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    fi
    [ -d "$dir/res" ] && res_args="$res_args -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done

assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -S src/main/res $res_args $assets \
    --extra-packages "$packages" -I $FRAMEWORK \
    -J $T/generated-sources/r -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
PROPS
