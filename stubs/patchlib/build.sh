#!/bin/bash
# Stand-in for the native library "ZenlaViaPatchLibrary", which can't be had: builds
# libZenlaViaPatchLibrary.so from bspatch.c with the machine's gcc into the folder given ($1).
# It needs bzip2's headers (Debian's libbz2-dev).
set -e
out="${1:?output folder}"
here="$(cd "$(dirname "$0")" && pwd)"
java_home="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$java_home/include" -I"$java_home/include/linux" \
    -o "$out/libZenlaViaPatchLibrary.so" "$here/bspatch.c" -lbz2
