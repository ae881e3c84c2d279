#!/usr/bin/env bash
# Build step run by Maven (generate-sources): AAR classes onto target/classes, R + resource apk by aapt,
# Robolectric's test_config.properties, and the native stand-in library.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/generated-test-resources/com/android/tools $T/native

# AARs (copied to target/aar by maven-dependency-plugin): classes onto the class path, res patched for aapt1.
ress=() pkgs=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar-res/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    fi
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d $T/classes; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    ress+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done

# R classes and the resource apk that Robolectric reads.
apk=$T/scale-app.apk
extra=$(IFS=:; echo "${pkgs[*]}")
if [ ! -f $T/generated-sources/r/app/scale/R.java ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res $T/aar -newer "$apk" | head -n1)" ]; then
  rm -rf $T/generated-sources/r/*
  aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} -M src/main/AndroidManifest.xml \
    -S src/main/res "${ress[@]}" -I "$FW" -J $T/generated-sources/r -F "$apk"
  # core reads R.styleable.ColorStateListItem_android_lStar on SDK >= 31; aapt1 (API 29) doesn't know the attr.
  find $T/generated-sources/r -name R.java -exec sed -i -E \
    's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar *=.*#&\n\1public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;#' {} +
fi
echo "android_resource_apk=$PWD/$apk" > $T/generated-test-resources/com/android/tools/test_config.properties

# Native stand-in for the algorithm library (its source is stubs/jni/algorithm-lib.c).
if [ -f stubs/jni/algorithm-lib.c ]; then
  gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    stubs/jni/algorithm-lib.c -o $T/native/libalgorithm-lib.so
fi
