#!/usr/bin/env bash
# Build step run by Maven in generate-sources (exec-maven-plugin): unpacks the AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class paths, makes R for
# the app and every library package with Debian's aapt, and tells Robolectric where the
# manifest and the resource apk are.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/aar/unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
packages=
for aar in "$t"/aar/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar/unpacked/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$t/aar/main/$name.aar" ]; then
        out=$t/classes
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    else
        out=$t/test-classes
    fi
    [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "${packages#:}" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
END
