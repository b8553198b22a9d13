#!/usr/bin/env bash
# Run by Maven in generate-sources, after dependency:copy-dependencies put the AARs in target/aar.
# Unpacks each AAR, puts its classes on the class path (androidx.test's on the test one), links its
# res/ with src/main/res through Debian's aapt into R classes for the app and every library package,
# and writes the config through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
base=$PWD
cd target
rm -rf aar-unpacked generated-sources/r
mkdir -p classes test-classes/com/android/tools generated-sources/r
res=(-S "$base/src/main/res")
packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    case "$dir" in *androidx.test*) out=test-classes ;; *) out=classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 knows no aapt2 <id name=.../> shorthand.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J generated-sources/r -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/target/resources.ap_
android_custom_package=com.fenvafen.musicabossanova
CONFIG
