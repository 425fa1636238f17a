#!/usr/bin/env bash
# Part of the Maven build (generate-sources): opens the AARs that Maven copied to target/aar, puts their
# classes on the class path, makes R and the resource apk with aapt, and writes Robolectric's config.
set -euo pipefail
framework=$1
t=target
mkdir -p $t/aar-unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $(find $t/aar -name '*.aar' | sort); do
    d=$t/aar-unpacked/$(dirname "${aar#$t/aar/}")
    rm -rf "$d" && mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    # Robolectric's own AARs belong to the tests; a jar of nothing but META-INF makes unzip say 11
    case "$aar" in $t/aar/androidx/test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ "$out" = $t/classes ]; then
        if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    "${assets[@]}" -I "$framework" -J $t/generated-sources/r -F $t/olumokyanusu-resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/olumokyanusu-resources.ap_
android_custom_package=com.norveria.android.olumokyanusu
CONFIG
