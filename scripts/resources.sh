#!/bin/bash
# Builds R.java for the app and every library that reads its own R, and the resource apk that
# Robolectric loads, with Debian's aapt. Called by the Maven build (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
AARS=$T/aars
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$GEN" "$T/test-classes/com/android/tools" "$T/classes" "$AARS"
# Unpack each AAR once; its classes (and bundled jars) go to the class output, so that they are on
# the compile and test class path.
for f in "$T"/aar-files/*.aar; do
  d="$AARS/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    unzip -q -o "$f" -d "$d"
    case "$f" in
      *caldroid*)
        java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
          --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED \
          scripts/Jetify.java "$d/classes.jar" "$d/classes-androidx.jar"
        mv "$d/classes-androidx.jar" "$d/classes.jar";;
    esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes"
    done
  fi
done
res=(-S src/main/res)
pkgs=(br.com.fentanix.libraries.ionmodules)
for d in "$AARS"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# The apklib (view pager indicator) ships sources and resources: its sources are a source root of the build.
for f in "$T"/aar-files/*.apklib; do
  [ -e "$f" ] || continue
  d="$T/apklib/$(basename "$f" .apklib)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # Written for an old SDK: LinearLayout.hasDividerBeforeChildAt is protected since, so the private
    # copy must not narrow it; and, as Android's jetifier does, its support ViewPager is AndroidX's.
    sed -i 's/private boolean hasDividerBeforeChildAt/protected boolean hasDividerBeforeChildAt/' \
      "$d"/src/com/viewpagerindicator/IcsLinearLayout.java
    sed -i 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/; s/android\.support\.v4\.view\.PagerAdapter/androidx.viewpager.widget.PagerAdapter/' \
      "$d"/src/com/viewpagerindicator/*.java
  fi
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$GEN" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=cicero.minhasfinancas
PROPS
