#!/usr/bin/env bash
# Prepares Android bits Maven can't handle by itself. Called by exec-maven-plugin
# (generate-sources) after maven-dependency-plugin copied every AAR dependency to target/aars.
#   $1 = project basedir, $2 = project build dir (target),
#   $3 = extra R packages of the app (colon separated, may be empty),
#   $4 = AAR packages whose R must NOT be generated (colon separated; hand-written in src).
# Does:
#   1. installs Debian's aapt + android-framework-res (+ unzip) if missing (root, or sudo);
#   2. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs)
#      or target/test-classes (test-only AARs such as androidx.test:monitor);
#   3. runs aapt once over src/main/res + all main AARs' res/: R.java for the manifest
#      package, the app's extra packages and every AAR package (minus the excluded ones),
#      and a binary resource apk (resources.ap_) with the manifest and src/main/assets.
set -euo pipefail
BASEDIR=$1; TARGET=$2; APP_EXTRA=${3:-}; EXCLUDE=${4:-}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

if ! command -v aapt >/dev/null 2>&1 || [ ! -f "$FRAMEWORK_RES" ] || ! command -v unzip >/dev/null 2>&1; then
  echo "[android-res] installing aapt android-framework-res unzip with apt-get"
  SUDO=""; [ "$(id -u)" -ne 0 ] && SUDO="sudo"
  export DEBIAN_FRONTEND=noninteractive
  $SUDO apt-get update -qq
  $SUDO apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi

AARS=$TARGET/aars
GEN=$TARGET/generated-sources/android-r
OUT=$TARGET/android
mkdir -p "$TARGET/classes" "$TARGET/test-classes" "$OUT"
rm -rf "$GEN"; mkdir -p "$GEN"

# 2. unzip each AAR (copied by maven-dependency-plugin), its classes onto the class path
for kind in main test; do
  dest=$TARGET/classes; [ "$kind" = test ] && dest=$TARGET/test-classes
  for aar in "$AARS/$kind"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
    done
  done
  rm -f "$dest/META-INF/MANIFEST.MF"   # keep META-INF/*.kotlin_module (Kotlin top-level functions)
done

# aapt (v1) knows no <id name="x"/> shorthand (aapt2 only): rewrite to <item type="id" .../>
find "$AARS/main" -path '*/res/values*/*.xml' -exec \
  sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# 3. resources
res_args=(-S "$BASEDIR/src/main/res")
packages=()
[ -n "$APP_EXTRA" ] && IFS=: read -r -a packages <<< "$APP_EXTRA"
for dir in "$AARS/main"/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [[ ":$EXCLUDE:" != *":$pkg:"* ]]; then packages+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
echo "[android-res] R generated for: $(cd "$GEN" && find . -name R.java | sed 's|^\./||; s|/R.java||; s|/|.|g' | sort | paste -sd' ' -)"
