#!/usr/bin/env bash
# aar 의존성을 풀어 classes.jar 를 클래스패스(target/classes, target/test-aar-classes)에 두고,
# Debian 의 aapt 로 앱과 각 라이브러리 패키지의 R 과 Robolectric 이 읽는 target/resources.ap_ 를 만든다.
# 사용: bash build-res.sh <target 폴더> <framework-res.apk>
set -e
cd "$1"
unpack() {
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; mkdir -p "$d" "$2"; (cd "$d" && jar xf "$a")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$2" && jar xf "$j"); fi
    done
  done
  rm -rf "$2/META-INF"
}
unpack "$PWD/aars" "$PWD/classes"
unpack "$PWD/test-aars" "$PWD/test-aar-classes"
res=(); pkgs=()
for d in aars/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I "$2" \
  -S ../src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J generated-sources/r -F resources.ap_
