#!/bin/bash
# Builds the WAR, starts the MongoDB stand-in, provisions WildFly into target/ and deploys the WAR.
# Stop with scripts/stop.sh.
set -e
cd "$(dirname "$0")/.."
ROOT=$PWD
WF_VERSION=26.1.3.Final
WF=$ROOT/target/wildfly-$WF_VERSION
rm -rf target/classes target/maven-status target/xportal
mvn -B -q -DskipTests package
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt
if [ ! -d "$WF" ]; then
  mvn -B -q dependency:unpack -Dartifact=org.wildfly:wildfly-dist:$WF_VERSION:zip -DoutputDirectory=target
  "$WF/bin/jboss-cli.sh" --file=server/configure.cli > target/configure.log
fi
cp server/GeoLiteCity.dat "$WF/standalone/configuration/"
mkdir -p target/tmp
nohup java -cp "$(cat target/test-classpath.txt)" stubs/MongoServerStandIn.java 27017 > target/mongodb.log 2>&1 &
echo $! > target/mongodb.pid
rm -f "$WF"/standalone/deployments/xportal.war*
cp target/xportal.war "$WF/standalone/deployments/"
OPENS=$(sed -n "s:.*<jdk.opens>\(.*\)</jdk.opens>.*:\1:p" pom.xml)
JAVA_OPTS="-Xms256m -Xmx2g -Djava.net.preferIPv4Stack=true $OPENS" nohup "$WF/bin/standalone.sh" -Djava.io.tmpdir="$ROOT/target/tmp" > target/server.log 2>&1 &
echo $! > target/server.pid
for i in $(seq 1 180); do
  if [ -f "$WF/standalone/deployments/xportal.war.deployed" ]; then
    echo "Deployed: http://127.0.0.1:8080/xportal/ (log: $WF/standalone/log/server.log)"; exit 0
  fi
  if [ -f "$WF/standalone/deployments/xportal.war.failed" ]; then
    echo "Deployment failed: $(cat "$WF/standalone/deployments/xportal.war.failed")"; exit 1
  fi
  sleep 1
done
echo "Deployment did not finish in time"; exit 1
