#!/bin/bash
# Android build steps that Maven has no plugin for: unpacks the AARs (copied by
# maven-dependency-plugin into target/aar), puts their classes on the class path, and runs Debian's aapt over
# src/main/res and the AARs' res to make R, the resource apk and Robolectric's test config.
set -e
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r" \
         "$target/test-classes/com/android/tools"
res=(-S "$base/src/main/res")
packages=com.garretra.cameratimestamp
for file in "$target"/aar/*.aar; do
  aar="${file%.aar}"
  unzip -qo "$file" -d "$aar"
  case "$(basename "$aar")" in
    monitor*|espresso*) out="$target/test-aar-classes" ;;
    *) out="$target/classes" ;;
  esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out" -x 'META-INF/*'
  if [ "$out" = "$target/classes" ] && [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
[ -d "$base/src/main/assets" ] && res+=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/res.ap_" --extra-packages "$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/res.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.garretra.cameratimestamp.trial
PROPS
