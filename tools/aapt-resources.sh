#!/usr/bin/env bash
# Run by exec-maven-plugin at generate-sources (see pom.xml). Makes the AARs fetched by maven-dependency-plugin usable
# by kotlinc, javac and Robolectric, compiles the app's and the libraries' resources with Debian's aapt (API 29) and
# writes BuildConfig as Gradle would:
#   $AAPT_AAR_DIR/<name>.aar            -> $AAPT_AAR_DIR/<name>/; its classes.jar and libs/*.jar -> $AAPT_CLASSES_DIR
#   $AAPT_TEST_AAR_DIR/<name>.aar       -> $AAPT_TEST_AAR_DIR/<name>/classes.jar (surefire's extra classpath)
#   $AAPT_GEN_DIR/**/R.java             the app's R and one R per library package, all with the app's ids
#   $AAPT_GEN_DIR/**/BuildConfig.java   IS_PRODUCTION from $BUILD_IS_PRODUCTION (Maven property is.production)
#   $AAPT_WORK_DIR/resources.ap_        binary manifest, resources.arsc and res/ (Robolectric's android_resource_apk)
set -euo pipefail

: "${AAPT_MANIFEST:?}" "${AAPT_APP_RES:?}" "${AAPT_AAR_DIR:?}" "${AAPT_CLASSES_DIR:?}" "${AAPT_WORK_DIR:?}" "${AAPT_GEN_DIR:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${AAPT_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

die() { echo "aapt-resources.sh: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found (apt-get install aapt android-framework-res)"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES missing (apt-get install android-framework-res)"
command -v unzip >/dev/null || die "unzip not found (apt-get install unzip)"
extract() { mkdir -p "$2" && unzip -q -o "$1" -d "$2"; }

# --- 1. AARs -> directories; classes -> target/classes ---------------------------------------------
unaar() { # $1 = directory holding <name>.aar files
  local f d
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d=${f%.aar}
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"
      extract "$f" "$d"
    fi
  done
}
unaar "$AAPT_AAR_DIR"
if [ -n "${AAPT_TEST_AAR_DIR:-}" ] && [ -d "$AAPT_TEST_AAR_DIR" ]; then unaar "$AAPT_TEST_AAR_DIR"; fi

for jar in "$AAPT_AAR_DIR"/*/classes.jar "$AAPT_AAR_DIR"/*/libs/*.jar; do
  [ -e "$jar" ] || continue
  extract "$jar" "$AAPT_CLASSES_DIR"
done

# --- 2. library resources --------------------------------------------------------------------------
libres="$AAPT_WORK_DIR/libres"
rm -rf "$libres" "$AAPT_GEN_DIR"
mkdir -p "$libres" "$AAPT_GEN_DIR"

res_args=()
pkgs=()
for aar in "$AAPT_AAR_DIR"/*/; do
  aar=${aar%/}
  name=$(basename "$aar")
  [ -f "$aar/AndroidManifest.xml" ] || continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    cp -R "$aar/res" "$libres/$name"
    res_args+=(-S "$libres/$name")
  fi
  # a library whose R.txt is non-empty has code reading <its package>.R: have aapt generate that R class too
  if [ -s "$aar/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done

# AARs are built with aapt2; rewrite the aapt2-only spellings that aapt (v1) rejects (no semantic change)
find "$libres" -type f -name '*.xml' -path "$libres/*/values*/*" -exec sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
find "$libres" -type f -name '*.xml' ! -path "$libres/*/values*/*" -exec sed -i -e 's#"@id/#"@+id/#g' {} +

# --- 3. aapt ---------------------------------------------------------------------------------------
extra=$(IFS=:; echo "${pkgs[*]}")
"$AAPT" package -f -m --auto-add-overlay -0 arsc -M "$AAPT_MANIFEST" -I "$FRAMEWORK_RES" \
  -S "$AAPT_APP_RES" "${res_args[@]}" --extra-packages "$extra" -J "$AAPT_GEN_DIR" -F "$AAPT_WORK_DIR/resources.ap_"

# --- 4. BuildConfig --------------------------------------------------------------------------------
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AAPT_MANIFEST" | head -n 1)
production=${BUILD_IS_PRODUCTION:-false}
[ "$production" = true ] && type=release || type=debug
cat > "$AAPT_GEN_DIR/${pkg//.//}/BuildConfig.java" <<JAVA
/** Automatically generated file. DO NOT MODIFY */
package $pkg;

public final class BuildConfig {
  public static final boolean DEBUG = $([ "$type" = debug ] && echo true || echo false);
  public static final String APPLICATION_ID = "$pkg";
  public static final String BUILD_TYPE = "$type";
  public static final boolean IS_PRODUCTION = $production;
}
JAVA
