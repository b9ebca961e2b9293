#!/bin/sh
# Run by Maven in generate-sources (see pom.xml); does what the NDK build would: compiles the app's JNI
# library (src/main/cpp, loaded by DiffUtils/PatchUtils as "native-lib") with the machine's gcc into
# target/native/libnative-lib.so, for the JVM's java.library.path. Patch blocks are bzip2-compressed
# when Debian's libbz2-dev is installed, stored otherwise.
set -eu
cd "$(dirname "$0")/../.."
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
def=""
lib=""
if [ -f /usr/include/bzlib.h ]; then def="-DHAVE_BZ2"; lib="-lbz2"; fi
mkdir -p target/native
gcc -shared -fPIC -O2 -Wall $def -I"$jdk/include" -I"$jdk/include/linux" \
  -o target/native/libnative-lib.so src/main/cpp/*.c $lib
