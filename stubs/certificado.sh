#!/usr/bin/env bash
# Stand-in server's TLS files: a self-signed key for every host in stubs/hosts (servidor.p12, read
# by Servidor.java) and the trust store the app's JVM is given (confianza.p12).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/stubs
mkdir -p $out && rm -f $out/servidor.p12 $out/servidor.crt $out/confianza.p12
san=$(awk '!/^#/ && NF {printf "%sdns:%s", (n++ ? "," : ""), $2}' stubs/hosts)
keytool -genkeypair -alias servidor -keyalg RSA -keysize 2048 -validity 3650 -dname CN=servidor -ext SAN=$san \
    -keystore $out/servidor.p12 -storetype PKCS12 -storepass cambiala -keypass cambiala
keytool -exportcert -alias servidor -keystore $out/servidor.p12 -storepass cambiala -file $out/servidor.crt
keytool -importcert -noprompt -alias servidor -file $out/servidor.crt \
    -keystore $out/confianza.p12 -storetype PKCS12 -storepass cambiala
