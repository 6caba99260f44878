#!/usr/bin/env bash
# Unpacks the project's AAR dependencies and compiles all resources with aapt v1
# (Debian package `aapt`, Android 10) against Android 10's framework-res.apk.
# Called by Maven (exec-maven-plugin, generate-sources) as:
#   aapt-package.sh <basedir> <build dir> <compile classpath file> [<test classpath file>]
# (classpath files as written by maven-dependency-plugin:build-classpath)
# Produces:
#   <build>/aar/NN-name/                unpacked AARs (res/ preprocessed for aapt v1)
#   <build>/classes/                    classes.jar (+ libs/*.jar) of every compile-scope AAR
#   <build>/test-classes/               the same for test-only AARs (e.g. androidx.test:monitor)
#   <build>/generated-sources/aapt/     R.java for the app and every AAR package
#   <build>/resources.ap_               binary resources + manifest, for Robolectric
set -euo pipefail

BASE=${1:?basedir}
BUILD=${2:?build dir}
CPFILE=${3:?compile classpath file}
TESTCPFILE=${4:-}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
# Resource folders for API levels above the framework-res.apk given to aapt (Android 10 =
# API 29) can refer to newer android: resources (e.g. @android:color/system_neutral1_1000 in
# material's values-v31) and are dropped; the default folders are used instead at run time.
MAX_RES_API=${AAPT_MAX_RES_API:-29}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

AAR_DIR=$BUILD/aar
GEN=$BUILD/generated-sources/aapt
CLASSES=$BUILD/classes
TEST_CLASSES=$BUILD/test-classes
rm -rf "$AAR_DIR" "$GEN"
mkdir -p "$AAR_DIR" "$GEN" "$CLASSES" "$TEST_CLASSES"

res_args=(-S "$APP_RES")
packages=(com.dratetia.etext)  # the auth module's R and bindings
i=0
# The classpath file keeps Maven's resolution order (direct dependencies first);
# with aapt v1 the first -S that defines a resource wins.
IFS=":" read -r -a entries < "$CPFILE" || true  # the file has no final newline
test_entries=()
if [ -n "$TESTCPFILE" ]; then IFS=":" read -r -a test_entries < "$TESTCPFILE" || true; fi
declare -A in_compile=() seen=()
for aar in "${entries[@]}"; do in_compile[$aar]=1; done
for aar in "${entries[@]}" "${test_entries[@]}"; do
  [[ $aar == *.aar ]] || continue
  [ -n "${seen[$aar]:-}" ] && continue
  seen[$aar]=1
  dest=$CLASSES
  [ -z "${in_compile[$aar]:-}" ] && dest=$TEST_CLASSES
  i=$((i + 1))
  name=$(printf '%02d-%s' "$i" "$(basename "$aar" .aar)")
  dir=$AAR_DIR/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  # Code: classes.jar and libs/*.jar go into target/classes (test-only AARs: target/test-classes),
  # which Maven puts on the compile and test classpaths; an .aar file itself is of no use to
  # javac, kotlinc or the test JVM.
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
  done
  rm -f "$dest/META-INF/MANIFEST.MF"
  # Generate an R class for every AAR package whose R.txt is not empty: library
  # code refers to <its package>.R even for resources defined by its dependencies.
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [[ " ${packages[*]} " != *" $pkg "* ]]; then packages+=("$pkg"); fi
  fi
  if [ -d "$dir/res" ]; then
    for qdir in "$dir"/res/*-v[0-9]*; do
      [ -d "$qdir" ] || continue
      api=$(basename "$qdir" | sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p')
      if [ -n "$api" ] && [ "$api" -gt "$MAX_RES_API" ]; then
        echo "aapt: dropping $name/res/$(basename "$qdir") (API $api > $MAX_RES_API)"
        rm -rf "$qdir"
      fi
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    # aapt2-only syntax that aapt v1 rejects:
    #  - <id name="x"/>                         -> <item type="id" name="x"/>
    #  - <attr format="float" name="android:alpha"/> inside a declare-styleable
    #    ("Attribute android:alpha has already been defined")  -> drop the format
    #  - <dimen name="x">30%</dimen> ("Fraction types not allowed")
    #    -> <item name="x" type="dimen" format="fraction">30%</item>
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s/<id\s+name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
      s/<attr\s+format="[^"]*"\s+name="(android:[^"]*)"/<attr name="$1"/g;
      s/<attr\s+name="(android:[^"]*)"\s+format="[^"]*"/<attr name="$1"/g;
      s/<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*<\/dimen>/<item name="$1" type="dimen" format="fraction">$2<\/item>/g;'
    #  - forward references @id/x to ids declared later in the same file
    #    ("No resource found that matches the given name") -> @+id/x
    find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's/"\@id\//"\@+id\//g'
    res_args+=(-S "$dir/res")
  fi
done

extra_args=()
if [ ${#packages[@]} -gt 0 ]; then extra_args=(--extra-packages "$(IFS=':'; echo "${packages[*]}")"); fi
asset_args=()
if [ -d "$APP_ASSETS" ]; then asset_args=(-A "$APP_ASSETS"); fi

cmd=("$AAPT" package -f -m --auto-add-overlay
  -M "$MANIFEST" -I "$FRAMEWORK"
  "${res_args[@]}" "${asset_args[@]}"
  -J "$GEN" "${extra_args[@]}"
  -F "$BUILD/resources.ap_")
printf '%q ' "${cmd[@]}" > "$BUILD/aapt-command.txt"; echo >> "$BUILD/aapt-command.txt"
echo "aapt: $((${#res_args[@]} / 2)) res dirs (app first), R classes for the app + ${#packages[@]} AAR packages"
"${cmd[@]}"
echo "aapt: wrote $BUILD/resources.ap_ and R.java under $GEN"
