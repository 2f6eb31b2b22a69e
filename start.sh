#!/usr/bin/env bash
# Builds QXGraphView and the live-watch stand-in, then starts an Eclipse IDE workbench with both.
# Usage: ./start.sh [file of live expressions]   (default: stubs/livewatch/sample.txt)
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
values=$(realpath "${1:-stubs/livewatch/sample.txt}")
wb=$root/target/workbench
rm -rf "$wb"
mkdir -p "$wb/plugins" "$wb/batik" "$wb/jxpath"
mvn -B -q -DskipTests package
mvn -B -q -Pworkbench dependency:copy-dependencies -DincludeScope=runtime \
	-DoutputDirectory="$wb/plugins" \
	-DexcludeArtifactIds=jfreechart,jcommon,jfreechart-swt,javax.inject,animal-sniffer-annotations,commons-logging,xml-apis
cd "$wb"

# Batik's CSS jars on Maven Central are no bundles: merge them into the bundle org.apache.batik.css.
(cd batik && for j in ../plugins/batik-*.jar ../plugins/xmlgraphics-commons-*.jar; do jar xf "$j"; done && rm -r META-INF)
{
	printf 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\n'
	printf 'Bundle-Version: 1.17.0\nImport-Package: org.w3c.css.sac\nDynamicImport-Package: *\n'
	find batik -name '*.class' -printf '%h\n' | sort -u | sed 's|^batik/||; s|/|.|g' |
		awk 'NR == 1 { printf "Export-Package: %s", $0; next } { printf ",\n %s", $0 } END { print "" }'
} > batik.mf
rm plugins/batik-*.jar plugins/xmlgraphics-commons-*.jar
jar cfm plugins/org.apache.batik.css-1.17.0.jar batik.mf -C batik .

# commons-jxpath hard-imports packages that nothing here serves: make those imports optional.
(cd jxpath && jar xf ../plugins/commons-jxpath-*.jar META-INF/MANIFEST.MF)
sed -e ':a;N;$!ba;s/\r\?\n //g' jxpath/META-INF/MANIFEST.MF | grep '^Import-Package' |
	sed -E 's/(javax\.servlet(\.http|\.jsp)?|org\.apache\.commons\.beanutils|org\.jdom(\.input)?)(,|$)/\1;resolution:=optional\4/g' |
	fold -w 70 | sed '2,$s/^/ /' > jxpath.mf
jar ufm plugins/commons-jxpath-*.jar jxpath.mf

bundles=$(for j in plugins/*.jar "$root"/target/QXGraphView-*.jar "$root"/target/com.qx.ide.mcu.livewatch.jar; do
	case $j in
	*/org.eclipse.osgi-*) continue ;;
	*/org.apache.felix.scr-*) start=@2:start ;;
	*/org.eclipse.core.runtime-*) start=@start ;;
	*) start= ;;
	esac
	echo "reference:file:$(realpath "$j")$start"
done | paste -sd,)
mkdir configuration
cat > configuration/config.ini <<EOF
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
EOF
exec java -Dlivewatch.file="$values" -jar plugins/org.eclipse.osgi-*.jar -configuration "$wb/configuration" \
	-data "$(mktemp -d)" -consoleLog -nosplash
