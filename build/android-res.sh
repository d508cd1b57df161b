#!/bin/bash
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks the AARs that maven-dependency-plugin copied to $TARGET/aar/<scope>/ (classes.jar and libs/*.jar
# into target/classes or target/test-classes, res/ and assets/ to aapt), unpacks the apklib(s) (the sources
# named in $APKLIB_SOURCES into target/generated-sources/apklib, res/ to aapt), then runs Debian's aapt:
# R.java for the manifest package, $APP_EXTRA_PACKAGES and every library package whose classes read their R
# (except packages whose R.java is kept in the source tree), and target/resources.ap_ for Robolectric.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
AAR=$TARGET/aar
GEN_R=$TARGET/generated-sources/r
GEN_LIB=$TARGET/generated-sources/apklib
rm -rf "$GEN_R" "$GEN_LIB" "$AAR/x"
mkdir -p "$GEN_R" "$GEN_LIB" "$AAR/x" "$TARGET/classes" "$TARGET/test-classes"
pkgs=$(echo "${APP_EXTRA_PACKAGES:-}" | tr ': ' '\n\n')
res=() assets=()
for scope in compile runtime test; do
  [ -d "$AAR/$scope" ] || continue
  out=$TARGET/classes; [ "$scope" = test ] && out=$TARGET/test-classes
  for f in "$AAR/$scope"/*.aar; do
    [ -e "$f" ] || continue
    d=$AAR/x/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] || continue
      unzip -qo "$j" -d "$out"
      pkgs+=$'\n'$(unzip -p "$j" '*.class' 2>/dev/null | grep -aoP '[a-z][a-z0-9_]*(/[a-z][a-z0-9_]*)*(?=/R\$[a-z]+)' | sort -u | tr / . || true)
    done
    [ "$scope" = test ] && continue
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
    [ -n "$(ls -A "$d/assets" 2>/dev/null)" ] && assets+=(-A "$d/assets")
  done
  for f in "$AAR/$scope"/*.apklib; do
    [ -e "$f" ] || continue
    d=$AAR/x/$(basename "$f" .apklib)
    unzip -qo "$f" -d "$d"
    for s in ${APKLIB_SOURCES:-}; do
      [ -e "$d/src/$s" ] && install -D -m644 "$d/src/$s" "$GEN_LIB/$s"
    done
    pkgs+=$'\n'$(grep -oP '\bpackage="\K[^"]+' "$d/AndroidManifest.xml")
    [ -n "$(ls -A "$d/res" 2>/dev/null)" ] && res+=(-S "$d/res")
  done
done
# R packages: drop the framework's, the manifest's own, and those whose R.java is part of the sources
app=$(grep -oP '\bpackage="\K[^"]+' "$BASEDIR/src/main/AndroidManifest.xml")
extra=$(echo "$pkgs" | grep -v -x -e '' -e android -e "$app" | sort -u | while read -r p; do
  r=${p//.//}/R.java
  [ -e "$BASEDIR/src/main/java/$r" ] || [ -e "$BASEDIR/stubs/lib/$r" ] || echo "$p"; done | paste -sd:)
own=()
[ -d "$BASEDIR/src/main/res" ] && own+=(-S "$BASEDIR/src/main/res")
[ -d "$BASEDIR/src/main/assets" ] && own+=(-A "$BASEDIR/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${own[@]}" "${res[@]}" "${assets[@]}" \
  -J "$GEN_R" ${extra:+--extra-packages "$extra"} -F "$TARGET/resources.ap_"
set +x
# classes that the source tree keeps itself (e.g. com/zalvono/dschat/Manifest.java) are not generated twice
(cd "$GEN_R" && find . -name '*.java') | while read -r f; do
  if [ -e "$BASEDIR/src/main/java/$f" ] || [ -e "$BASEDIR/stubs/lib/$f" ]; then rm "$GEN_R/$f"; fi
done
