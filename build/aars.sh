#!/usr/bin/env bash
# Build step (generate-sources): Maven puts no AAR on a class path and makes no R, so
#  1. each AAR's classes.jar (and libs/*.jar) goes into target/classes, less the classes that stand-ins in
#     stubs/java replace (GPUImage's GL classes, the supertooltips fork's ToolTip); androidx.test AARs go to
#     target/test-libs;
#  2. Debian's aapt compiles src/main/res with every AAR's res/ into target/daily.ap_ and writes R.java
#     for the app and for every AAR package (the libraries read their own R at run time);
#  3. target/test-config/com/android/tools/test_config.properties tells Robolectric where these are.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; classes=$target/classes; gen=$target/generated-sources/r
mkdir -p "$classes" "$gen" "$target/test-libs" "$target/test-config/com/android/tools"
res_args=(); pkgs=()
shadowed=('jp/co/cyberagent/android/gpuimage/GPUImage.class' 'jp/co/cyberagent/android/gpuimage/GPUImage$*'
  'jp/co/cyberagent/android/gpuimage/GPUImageView*' 'com/nhaarman/supertooltips/ToolTip.class'
  'com/nhaarman/supertooltips/ToolTip$*')
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); dir=$aars/$name
  rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
  case $name in
    androidx.test.*) name=${name#androidx.test.}; cp "$dir/classes.jar" "$target/test-libs/${name%%-[0-9]*}.jar"; continue ;;
  esac
  [ -f "$dir/classes.jar" ] && { unzip -qo "$dir/classes.jar" -x "META-INF/*" "${shadowed[@]}" -d "$classes" || [ $? = 11 ]; }
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$classes" || [ $? = 11 ]; }; done
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -m -J "$gen" -F "$target/daily.ap_"
cat > "$target/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/daily.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.drarario.daily
PROPS
