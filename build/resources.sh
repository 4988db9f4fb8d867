#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR libraries on the
# class path, copies their resources in a form Debian's aapt (v1) links, and has aapt make
# every R class the code imports and the resource table (target/resources.ap_) Robolectric reads.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-libs" "$T/aar-res" "$T/generated-sources/r"

packages=()
resdirs=()
for a in "$T"/aar/*.aar; do
  name=$(basename "$a" .aar)
  d="$T/aar/$name"
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  if [[ $name == monitor-* ]]; then
    cp -u "$d/classes.jar" "$T/test-libs/monitor.jar"
    continue
  fi
  if [ ! -f "$T/classes/.aar-$name" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -x 'META-INF/*' -d "$T/classes"
    # Kotlin finds top-level functions (lifecycleScope, bundleOf, Room's util) through the module files.
    [ -f "$d/classes.jar" ] && { unzip -qo "$d/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$T/classes"; done
    touch "$T/classes/.aar-$name"
  fi
  if [ ! -f "$T/aar-res/$name.done" ]; then
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      rm -rf "$T/aar-res/$name" && cp -r "$d/res" "$T/aar-res/$name"
      find "$T/aar-res/$name" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
      find "$T/aar-res/$name" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$T/aar-res/$name.done"
  fi
  [ -d "$T/aar-res/$name" ] && resdirs+=(-S "$T/aar-res/$name")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done

# R packages the built sources use: imported R classes, R classes named in full, and the own package of files that use R bare.
src="$T/src"
own=$({ find "$src" stubs -name R.java 2>/dev/null || true; } | sed -E "s#^($src|stubs)/##; s#/R.java##; s#/#.#g" | sort -u)
{
  grep -rhoE '^import +[a-z][A-Za-z0-9_.]*\.R(\.[a-z]+)?( *;|$)' "$src" stubs 2>/dev/null \
    | sed -E 's/^import +//; s/ *;$//; s/\.R(\.[a-z]+)?$//' || true
  # R classes named in full where they are used (com.x.R.string.y)
  grep -rhoE '(^|[^A-Za-z0-9_.])[a-z][a-z0-9_]*(\.[a-z][a-z0-9_]*)+\.R\.[a-z]+\.' "$src" stubs 2>/dev/null \
    | sed -E 's/^[^a-z]//; s/\.R\.[a-z]+\.$//' || true
  { grep -rlE '(^|[^A-Za-z0-9_.])R\.[a-z]+\.' "$src" stubs 2>/dev/null || true; } | while read -r f; do
    grep -qE '^import +[A-Za-z0-9_.]*\.R(\.[a-z]+)?( *;|$)' "$f" || sed -n -E 's/^package +([A-Za-z0-9_.]+).*/\1/p' "$f" | head -1
  done
} | sort -u | { grep -vxF -f <(echo "$own"; echo com.sysato.comic) || true; } > "$T/r-packages.txt"
# The second app (media.ake.showfun) gets its own R classes from its own table, below.
mapfile -t used < <(grep -v '^media\.ake\.showfun' "$T/r-packages.txt")
extra=$(printf '%s\n' "${packages[@]}" "${used[@]}" | sort -u | grep -vxF com.sysato.comic | paste -sd: -)

# the app's assets (files it opens with getAssets) go into the table's package
assets=$([ -d src/main/assets ] && echo src/main/assets || true)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" ${assets:+-A "$assets"} \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --output-text-symbols "$T"

# One table holds every package's names, but modules give a short name their own meanings: per
# build/module-resources.txt, a resource <prefix>__<name> is what that package's R.<kind>.<name> gives,
# and <kind>.<name>=<other> makes two fields of its R one id.
grep -v '^#' build/module-resources.txt | while read -r pkg prefix aliases; do
  r="$T/generated-sources/r/${pkg//.//}/R.java"
  [ -f "$r" ] || continue
  awk -v pre="${prefix}__" -v aliases="$aliases" '
    FILENAME == ARGV[1] { if ($1 == "int") { v[$2 " " $3] = $4; if (index($3, pre) == 1) own[$2 " " substr($3, length(pre) + 1)] = $4 }; next }
    FNR == 1 { n = split(aliases, a, " "); for (i = 1; i <= n; i++) { split(a[i], kv, "="); split(kv[1], kn, ".")
        own[kn[1] " " kn[2]] = ((kn[1] " " kv[2]) in own) ? own[kn[1] " " kv[2]] : v[kn[1] " " kv[2]] } }
    /^    public static final class [a-z]+ [{]$/ { kind = $5 }
    /^        public static final int [A-Za-z0-9_]+=/ { split($5, f, "="); if ((kind " " f[1]) in own) next }
    /^    }$/ { for (k in own) { split(k, kn, " "); if (kn[1] == kind) printf "        public static final int %s=%s;\n", kn[2], own[k] } }
    { print }' "$T/R.txt" "$r" > "$r.own" && mv "$r.own" "$r"
done

# Second app: its own manifest and resources (src/showfun) in a second table, target/showfun.ap_.
# Its resources take precedence over the first table's, which it also holds; a public.xml made from
# the first table's symbols keeps every id of those, so the libraries' shared R classes fit both.
sf="$T/showfun-res"
rm -rf "$sf" && mkdir -p "$sf/values" && cp -r src/showfun/res/. "$sf/"
{ cat src/main/res/values*/public*.xml 2>/dev/null || true; } | { grep -o '<public [^>]*>' || true; } \
  | sed -E 's/.*type="([^"]*)".*/\1 &/; s/ <public.*name="([^"]*)".*/ \1/' > "$T/public-fixed.txt"
aapt dump resources "$T/resources.ap_" | sed -n -E 's#^ *spec resource (0x[0-9a-f]+) [^:]*:([^/]*)/([^:]*):.*#\2 \3 \1#p' > "$T/first-table.txt"
# drawables that aapt makes itself (from an inline aapt:attr) are left out: they don't exist before it runs
{ find src/main/res "$T/aar-res" -path '*/drawable*/*' -type f -printf '%f\n' | sed 's/\..*//'
  grep -rhoE '<(drawable name|item name)="[^"]*"( type="drawable")?' src/main/res "$T/aar-res" | grep -E '^<drawable|type="drawable"' \
    | sed -E 's/.*name="([^"]*)".*/\1/'; } 2>/dev/null | sed 's/^/drawable /' | sort -u > "$T/drawable-files.txt"
awk 'BEGIN {print "<resources>"} FILENAME==ARGV[1] {f[$1" "$2]; next} FILENAME==ARGV[2] {d[$0]; next}
  !(($1" "$2) in f) && ($1!="drawable" || ($1" "$2) in d) {printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", $1, $2, $3}
  END {print "</resources>"}' "$T/public-fixed.txt" "$T/drawable-files.txt" "$T/first-table.txt" > "$sf/values/public_first_table.xml"
# ids that the libraries' layouts make with @+id are declared here too, as aapt wants them before their public line
awk 'BEGIN {print "<resources>"} $1=="id" {printf "  <item type=\"id\" name=\"%s\"/>\n", $2}
  END {print "</resources>"}' "$T/first-table.txt" > "$sf/values/ids_first_table.xml"
sfpk=$({ grep "^media\.ake\.showfun" "$T/r-packages.txt" || true; } | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/showfun/AndroidManifest.xml -S "$sf" -S src/main/res "${resdirs[@]}" \
  -I "$FRAMEWORK" ${sfpk:+--extra-packages "$sfpk"} \
  -J "$T/generated-sources/r" -F "$T/showfun.ap_"
