#!/usr/bin/env bash
# Build step run by Maven (generate-sources): the stand-in of the native play-script library
# (stubs/native/site.c) as target/native/libsite.so, which the test JVMs load (surefire's LD_LIBRARY_PATH).
# $1: the JDK home (its include/ holds jni.h).
set -euo pipefail
# Without gcc the build goes on; only the full-screen player's stream (PlayerActivityTest) then finds no library.
command -v gcc >/dev/null || { echo "build/native.sh: no gcc, stubs/native/site.c not built"; exit 0; }
INC="$1/include"
[ -f "$INC/jni.h" ] || INC=$(dirname "$(find /usr/lib/jvm -name jni.h | head -1)")
mkdir -p target/native
if [ ! target/native/libsite.so -nt stubs/native/site.c ]; then
  gcc -shared -fPIC -O2 -I"$INC" -I"$INC/linux" -o target/native/libsite.so stubs/native/site.c
fi
