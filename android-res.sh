#!/bin/bash
# Makes the AARs that maven-dependency-plugin copied to target/aars/{main,test} usable by javac and Robolectric:
#  1. every AAR's classes.jar (and libs/*.jar) is unpacked into target/classes (main) or target/test-classes (test-only);
#  2. aapt compiles the app's res together with every main AAR's res into target/resources.ap_ and writes
#     R.java for the app package and for every AAR package that has resources (non-empty R.txt).
set -euo pipefail
target=$1        # ${project.build.directory}
framework=$2     # framework-res.apk for aapt -I
base=$(cd "$target/.." && pwd)

# start from the AARs copied by this build only (each .aar is deleted once unpacked, so none goes stale)
rm -rf "$target"/aars/*/*/ "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
  out=$target/classes; [ $scope = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aars/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$dir" 2>/dev/null || true
    rm -f "$aar"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ $scope = main ]; then
      if [ -d "$dir/res" ]; then
        # aapt 1 knows neither <id name=".."/> nor a format on an android: attr in a styleable,
        # and wants @+id/ where a layout refers to an id declared further down
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res_args+=(-S "$dir/res")
      fi
      [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

mkdir -p "$target/generated-sources/r" "$target/assets"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  "${res_args[@]}" \
  -A "$target/assets" \
  -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_"
