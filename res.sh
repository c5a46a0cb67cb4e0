#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the libraries that Ivy retrieved into target/classes,
# then packs the manifest and every resource into target/res.apk with aapt and compiles the
# libraries' R classes. The committed src/main/java/com/example/R.java stays the app's R.
set -e
cd target
rm -rf aar r classes/META-INF/services && mkdir -p aar r classes
unjar() {
  unzip -qqo "$1" -x 'META-INF/services/*' 'module-info.class' 'META-INF/versions/*' -d classes
  for s in $(unzip -Z1 "$1" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
    mkdir -p classes/META-INF/services && unzip -p "$1" "$s" >> "classes/$s"
  done
}
for j in lib/*.jar; do unjar "$j"; done
res=() pkgs=()
for a in lib/*.aar; do
  d=aar/$(basename "$a" .aar) && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j"; done
  if [ -d "$d/res" ]; then
    sed -i -e 's/<id name=/<item type="id" name=/g' -e '/android:lStar/d' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F res.apk -J r --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm r/com/example/R.java
javac -nowarn -d classes $(find r -name '*.java')
