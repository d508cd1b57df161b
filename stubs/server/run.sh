#!/bin/sh
# Starts the stand-in chat server:
#   sh stubs/server/run.sh [port=8080] [data file=stubs/server/data.json] [bind=127.0.0.1] [key store.p12] [password=standin]
# For https make a key store once, e.g.:
#   keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -dname CN=127.0.0.1 -alias standin \
#           -storetype PKCS12 -keystore target/standin.p12 -storepass standin
cd "$(dirname "$0")/../.." || exit 1
M=$HOME/.m2/repository
G=$M/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar
J=$M/net/java/dev/jna/jna/5.19.1/jna-5.19.1.jar
[ -f "$G" ] || mvn -q dependency:get -Dartifact=com.google.code.gson:gson:2.8.9 || exit 1
[ -f "$J" ] || mvn -q dependency:get -Dartifact=net.java.dev.jna:jna:5.19.1 || exit 1
javac -nowarn -d target/standin -cp "$G:$J" stubs/server/src/standin/*.java stubs/lib/org/libsodium/jni/Sodium.java stubs/lib/org/opengraph/OpenGraph.java &&
  exec java -cp "target/standin:$G:$J" standin.StandInServer "$@"
