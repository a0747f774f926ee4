#!/bin/bash
# Debian's aapt2 links src/main/res with the AARs' resources: R.java for the app and each library
# package, and the resource APK that Robolectric reads. The AARs' classes go on the class paths.
# stable-ids.txt pins DiagramMView's attributes to the ids in app.res.ResourceIds.
set -e
target=$PWD/target
res=() packages=()
for scope in main test; do
    classes=$target/classes
    [ $scope = test ] && classes=$target/aar/test-classes
    mkdir -p "$classes"
    for aar in "$target"/aar/$scope/*.aar; do
        dir=${aar%.aar}
        rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
        [ -f "$dir/classes.jar" ] && (cd "$classes" && jar xf "$dir/classes.jar" && rm -rf META-INF)
        if [ -d "$dir/res" ]; then
            aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
            res+=(-R "$dir/res.zip")
            packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
        fi
    done
done
mkdir -p "$target/generated-sources/r"
aapt2 compile --dir src/main/res -o "$target/res.zip"
aapt2 link --auto-add-overlay --java "$target/generated-sources/r" \
    --manifest src/main/AndroidManifest.xml "${res[@]}" -R "$target/res.zip" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids src/build/stable-ids.txt \
    -I /usr/share/android-framework-res/framework-res.apk -o "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
