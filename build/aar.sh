#!/usr/bin/env bash
# Puts the AAR dependencies on the classpath and makes R with aapt (run by Maven in generate-sources).
# target/aar-main.txt and target/aar-test.txt are written by maven-dependency-plugin:build-classpath.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
# the project's own modules: each had an R of its own
own_packages="br.com.draroren.contentpdf com.draroren.content.base com.draroren.contentaudio com.draroren.contentevaluation
com.draroren.contenthtml com.draroren.contentpoll com.draroren.contentppt com.draroren.contentquiz com.draroren.contentvideo
com.draroren.contextinapp com.draroren.epublib com.draroren.flavor"

read_list() { [[ -s $1 ]] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_aars=$(read_list "$target/aar-main.txt")
test_aars=$(read_list "$target/aar-test.txt" | grep -vxF -f <(echo "$main_aars") || true)

stamp="$target/aar/stamp"
want=$(cat "$target/aar-main.txt" "$target/aar-test.txt" "$0" | sha1sum)
if [[ ! -f $stamp || $(cat "$stamp") != "$want" ]]; then
  rm -rf "$target/aar"
  mkdir -p "$target/aar/res" "$target/classes" "$target/test-classes"
  n=0
  unpack() { # aar, classes folder; sets dir
    n=$((n + 1)); dir="$target/aar/x$n"
    mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      if [[ -f $jar ]]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2" 2> /dev/null; fi
    done
  }
  extra=""
  for aar in $main_aars; do
    unpack "$aar" "$target/classes"
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [[ -d $dir/res && -n $(ls -A "$dir/res") ]]; then
      res="$target/aar/res/$(basename "$dir")"
      cp -r "$dir/res" "$res"
      # framework-res.apk is API 29: drop newer qualifiers and the forms Debian's aapt rejects
      find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
      find "$res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/(<attr name="android:[A-Za-z_]+") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:[A-Za-z_]+")/<attr \1/g' \
        -e 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<dimen name="([^"]*)">([0-9.]+%)<\/dimen>/<item type="dimen" format="fraction" name="\1">\2<\/item>/g' {} +
      find "$res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
      echo "$res" >> "$target/aar/res-dirs"
    fi
    [[ -n $pkg && $pkg != androidx.cardview ]] && extra="$extra:$pkg"
  done
  for aar in $test_aars; do unpack "$aar" "$target/test-classes"; done
  echo "$extra" > "$target/aar/packages"
  echo "$want" > "$stamp"
fi

extra=$(cat "$target/aar/packages")
for p in $own_packages; do extra="$extra:$p"; done
args=(-S "$base/src/main/res")
while read -r res; do args+=(-S "$res"); done < <(cat "$target/aar/res-dirs" 2>/dev/null)
[[ -d $base/src/main/assets ]] && args+=(-A "$base/src/main/assets")
rdir="$target/generated-sources/r"
rm -rf "$rdir"; mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" --extra-packages "${extra#:}" -J "$rdir" -F "$target/app.ap_"
# the javadoc that aapt writes is megabytes per package
find "$rdir" -name R.java -exec sed -i -e '/^\s*\/\*\*/,/\*\//d' -e '/^\s*\/\*.*\*\/\s*$/d' {} +
