#!/bin/bash
# Android part of the Maven build, run at generate-sources with the build folder as $1:
# unpacks the AARs that Maven copied (classes into the class folders, res/ for aapt),
# makes R and the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
out="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
resdirs=()
packages=(com.cmcm.adsdk)
for kind in aars test-aars; do
    dest="$out/classes"
    [ "$kind" = test-aars ] && dest="$out/test-libs"
    for aar in "$out/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && { unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' >/dev/null || [ $? -eq 11 ]; }
            done
        fi
        if [ "$kind" = aars ] && [ -n "$(find "$dir/res" -type f 2>/dev/null | head -1)" ]; then
            resdirs+=(-S "$dir/res")
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done

aapt package -f -m --auto-add-overlay \
    -M "$root/AndroidManifest.xml" -S "$root/res" "${resdirs[@]}" -A "$root/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.dravibex.apps.patternlock
PROPS
