#!/bin/bash
# Unpacks the AARs (and the pull-to-refresh apklib) that Maven copied into $1/aars, puts their classes on the
# class paths, links the resources with Debian's aapt into R and resources.ap_, and writes Robolectric's config.
set -e
T=$1; B=$(cd "$(dirname "$0")" && pwd); U=$T/aar-unpacked
rm -rf "$U" "$T/apklib"; mkdir -p "$U" "$T/apklib" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(-S "$B/src/main/res"); pkgs=com.googlemap.ceibaii:com.symetia.treeview:com.symetia.rmmapdemo:com.symetia.rmsurface:com.symetia.rmseekbar
# Kotlin sources: every .kt of src/main/java but those the pom keeps out ($2), linked into one tree
rm -rf "$T/kotlin-src"
(cd "$B/src/main/java" && find . -name '*.kt') | while read -r f; do
  case " $(echo $2) " in *" ${f#./} "*) continue;; esac
  mkdir -p "$T/kotlin-src/$(dirname "$f")"; ln -s "$B/src/main/java/$f" "$T/kotlin-src/$f"
done
for scope in compile test; do
  for a in "$T"/aars/$scope/*.aar; do
    [ -f "$a" ] || continue
    d=$U/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x "META-INF/*" 2>/dev/null || true; done
    if [ $scope = compile ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      res+=(-S "$d/res"); pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
  done
done
for a in "$T"/aars/compile/*.apklib; do
  [ -f "$a" ] || continue
  d=$T/apklib/pulltorefresh; unzip -qo "$a" -d "$d"
  res+=(-S "$d/res"); pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$B/src/main/assets" \
  --custom-package com.symetia.ceibaii --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.symetia.ceibaii
P
