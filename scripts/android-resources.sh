#!/bin/bash
# Puts the AARs' classes on the class path and makes R and the resource package with Debian's aapt.
# Called by Maven (process-sources) with the build directory; the AARs were copied there by maven-dependency-plugin.
set -euo pipefail
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
APP_PACKAGE=ru.evvaro.audiobars.android
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN="$B/generated-sources/r"
rm -rf "$B/aar" "$GEN" "$B/aapt"
mkdir -p "$B/aar" "$GEN" "$B/aapt" "$B/classes" "$B/test-classes/com/android/tools"

# Each AAR: its classes (and libs/*.jar) into the main or test class folder, its Kotlin module file alongside.
unpack() { # $1 = folder of AARs, $2 = class folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar)
    dir="$B/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -e "$jar" ] || continue
      unzip -qo "$jar" -x 'META-INF/*' -d "$2"
      mkdir -p "$dir/meta"
      unzip -qo "$jar" 'META-INF/*.kotlin_module' -d "$dir/meta" 2>/dev/null || true
    done
    if compgen -G "$dir/meta/META-INF/*.kotlin_module" > /dev/null; then
      mkdir -p "$2/META-INF"
      for m in "$dir"/meta/META-INF/*.kotlin_module; do cp "$m" "$2/META-INF/$name-$(basename "$m")"; done
    fi
  done
}
unpack "$B/aars" "$B/classes"
unpack "$B/test-aars" "$B/test-classes"

# aapt 10 can't read <id name="x"/> in values files.
RES_ARGS=(-S "$ROOT/src/main/res")
for dir in "$B"/aar/*/; do
  [ -d "$dir/res" ] || continue
  find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
  RES_ARGS+=(-S "$dir/res")
done

aapt package -f -m --auto-add-overlay -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" \
  -A "$ROOT/src/main/assets" -I "$FRAMEWORK" -J "$GEN" --output-text-symbols "$B/aapt" -F "$B/resources.ap_"

# Each library's R, with the app's values for the symbols the library names.
python3 - "$B" "$GEN" <<'EOF'
import os, re, sys
b, gen = sys.argv[1], sys.argv[2]
values = {}
for line in open(os.path.join(b, "aapt", "R.txt")):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)
for lib in sorted(os.listdir(os.path.join(b, "aar"))):
    d = os.path.join(b, "aar", lib)
    rtxt, manifest = os.path.join(d, "R.txt"), os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(rtxt) or not os.path.getsize(rtxt) or not os.path.exists(manifest):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    if package == "ru.evvaro.audiobars.android":
        continue
    types = {}
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            types.setdefault(parts[1], {})[parts[2]] = values[(parts[1], parts[2])]
    out = os.path.join(gen, *package.split("."))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "R.java"), "w") as f:
        f.write("package %s;\n\npublic final class R {\n" % package)
        for typ, names in sorted(types.items()):
            f.write("  public static final class %s {\n" % typ)
            for name, (kind, value) in sorted(names.items()):
                if kind == "int[]":
                    value = "{ %s }" % value.strip("{} ")
                f.write("    public static %s %s = %s;\n" % (kind, name, value))
            f.write("  }\n")
        f.write("}\n")
EOF

# Robolectric's binary-resources mode reads the app's manifest and resource package from here.
cat > "$B/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=$APP_PACKAGE
EOF
