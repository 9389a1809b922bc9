#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# target/aar, puts their classes on the class paths, then lets Debian's aapt make R and the
# resource APK that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r

unpack() { # AAR, folder for its classes
    local d=$t/aar/x/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$2"
    done
    return 0
}
for a in $t/aar/main/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar/test/*.aar; do
    [ -f $t/aar/main/$(basename "$a") ] || unpack "$a" $t/test-classes
done

# The app's res first, then the libraries', dependents before their dependencies.
res=(-S src/main/res)
for n in design transition recyclerview-v7 cardview-v7 appcompat-v7; do
    res+=(-S $t/aar/x/*.$n-[0-9]*/res)
done
for d in $t/aar/x/*/res; do
    case " ${res[*]} " in *" $d "*) continue ;; esac
    [ -n "$(ls -A "$d")" ] && res+=(-S "$d")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_ \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview
