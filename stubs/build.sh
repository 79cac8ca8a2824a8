#!/bin/sh
# Builds the stand-in VISA library into the folder given ($1). Its VI_ constants are taken from the
# binding's own sources, so the two cannot disagree.
set -e
cd "$(dirname "$0")/.."
mkdir -p "$1"
src=src/main/java
{
    sed -n 's/^ *\(public static final \)\{0,1\}\(int\|long\) *\(_\{0,1\}VI_[A-Z0-9_]*\) *= *\(.*\);.*/#define \3 ((int) \4)/p' \
        $src/visa/VisaLibrary.java $src/braretor/BrareTorLibrary.java $src/visatype/VisatypeLibrary.java
    printf '#define EVENT_IDS'
    sed -n 's/^ *int \(VI_EVENT_[A-Z0-9_]*\) = .*/ \1,/p' $src/visa/VisaLibrary.java | tr -d '\n'
    echo
} > "$1/viconst.h"
gcc -shared -fPIC -O1 -Wall -I"$1" -o "$1/libvisa.so" stubs/visa.c
