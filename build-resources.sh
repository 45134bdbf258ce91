#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes for javac and the tests) and runs
# Debian's aapt over the app's res/ and every AAR's res/: it writes R for the app and each AAR package
# (same ids, compile-time constants) and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p $T/classes $T/test-aar-classes $T/aar-unpacked $T/generated-sources/r
stamp=$T/aar-unpacked/.stamp
if [ ! -f $stamp ] || [ -n "$(find $T/aars -newer $stamp -name '*.aar')" ]; then
  for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar); dir=$T/aar-unpacked/$name
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    case $name in androidx.test.*) out=$T/test-aar-classes ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out"; fi
    done
  done
  rm -rf $T/classes/META-INF $T/test-aar-classes/META-INF
  touch $stamp
fi
ap=$T/app.ap_
if [ -f $ap ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $stamp -newer $ap 2>/dev/null | head -1)" ]; then
  exit 0
fi
args=(); pkgs=()
for dir in $T/aar-unpacked/*/; do
  case $(basename "$dir") in androidx.test.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf $T/r-tmp; mkdir -p $T/r-tmp
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${args[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/r-tmp -F $ap.tmp
mv $ap.tmp $ap
# copy only changed R.java files, so javac does not recompile everything each build
(cd $T/r-tmp && find . -name R.java) | while read -r f; do
  if ! cmp -s "$T/r-tmp/$f" "$T/generated-sources/r/$f"; then
    mkdir -p "$(dirname "$T/generated-sources/r/$f")"; cp "$T/r-tmp/$f" "$T/generated-sources/r/$f"
  fi
done
