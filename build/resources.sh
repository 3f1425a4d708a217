#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the support library's AARs, puts their
# classes on the class path, makes R and the resource package with aapt, and tells Robolectric
# where that package is.
# Usage: build/resources.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
rm -rf "$target/aar"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$target/aar/$name"
    case "$name" in
        androidx.test.*) classes="$target/test-classes" ;;
        *) classes="$target/classes" ;;
    esac
    if [ -f "$target/aar/$name/classes.jar" ]; then
        unzip -qo "$target/aar/$name/classes.jar" -d "$classes" -x 'META-INF/*'
    fi
    if [ -d "$target/aar/$name/res" ]; then
        res+=(-S "$target/aar/$name/res")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I "$framework" \
    --extra-packages android.support.v7.appcompat:android.support.compat:android.support.coordinatorlayout \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_custom_package=evnobex.photoeditor
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
PROPS
