#!/usr/bin/env bash
# Unpacks the AAR dependencies that maven-dependency-plugin copied under target/aars and
# target/test-aars, then has Debian's aapt make R (for the app and every library package) and the
# resources APK that Robolectric reads. Run by Maven (exec-maven-plugin) at generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

unpack() { # $1: folder of copied AARs, $2: folder for their classes
    for aar in $(find "$1" -name '*.aar' | sort); do
        dir="$target/aar/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2"; fi
        done
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res=() packages=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir="$target/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$framework" -J "$target/generated-sources/r" -F "$target/app.ap_" --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/app.ap_
android_merged_assets=$PWD/$target/assets
android_custom_package=ir.tv.remote.control.samcontrol
PROPS
