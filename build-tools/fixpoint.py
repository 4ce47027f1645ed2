#!/usr/bin/env python3
"""Finds the source files that compile today and writes the pom's list of the ones that don't.

Run from the project root after `mvn -q -B generate-sources` (it needs target/classes with the AAR classes, the
generated R and the synthetics plugin jar):
    python3 build-tools/fixpoint.py
It compiles everything in src/main/java plus stubs/ with kotlinc and javac as the pom does, drops each file that has
an error, and repeats until both pass; then it rewrites the exclude list at the <sync> in pom.xml. Run `mvn clean test`
afterwards: a file that compiles may still fail a test.
"""
import glob
import os
import re
import shutil
import subprocess
import sys

ROOT = os.getcwd()
SRC = ROOT + '/src/main/java'
OUT = ROOT + '/target/fixpoint'
M2 = os.path.expanduser('~/.m2/repository')
KOTLIN = '1.9.25'


def run(cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    return r.returncode, r.stdout + r.stderr


os.makedirs(OUT, exist_ok=True)
rc, out = run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.includeScope=compile',
               '-Dmdep.outputFile=' + OUT + '/cp.txt'])
if rc != 0:
    sys.exit(out)
cp = [ROOT + '/target/classes'] + [p for p in open(OUT + '/cp.txt').read().strip().split(':') if p.endswith('.jar')]
kc = [M2 + '/org/jetbrains/kotlin/kotlin-compiler/%s/kotlin-compiler-%s.jar' % (KOTLIN, KOTLIN),
      M2 + '/org/jetbrains/kotlin/kotlin-stdlib/%s/kotlin-stdlib-%s.jar' % (KOTLIN, KOTLIN),
      M2 + '/org/jetbrains/kotlin/kotlin-script-runtime/%s/kotlin-script-runtime-%s.jar' % (KOTLIN, KOTLIN),
      M2 + '/org/jetbrains/kotlin/kotlin-reflect/1.6.10/kotlin-reflect-1.6.10.jar',
      M2 + '/org/jetbrains/intellij/deps/trove4j/1.0.20200330/trove4j-1.0.20200330.jar',
      M2 + '/org/jetbrains/annotations/13.0/annotations-13.0.jar']
pom = open(ROOT + '/pom.xml').read()
package = re.search(r'<r.package>([^<]+)</r.package>', pom).group(1)
excluded = set()


def bad_files(text, pattern):
    found = set()
    for m in re.finditer(pattern, text, re.M):
        path = os.path.relpath(os.path.join(ROOT, m.group(1)), SRC)
        if not path.startswith('..'):
            found.add(path)
    return found


while True:
    for d in ('kotlin', 'java'):
        shutil.rmtree(OUT + '/' + d, ignore_errors=True)
        os.makedirs(OUT + '/' + d)
    sources = sorted(os.path.relpath(p, SRC) for p in glob.glob(SRC + '/**/*.*', recursive=True))
    kept = [SRC + '/' + f for f in sources if f not in excluded]
    extra = glob.glob(ROOT + '/target/generated-sources/r/**/*.java', recursive=True) \
        + glob.glob(ROOT + '/stubs/**/*.java', recursive=True)
    java = [f for f in kept if f.endswith('.java')]
    rc, out = run(['java', '-Xmx6g', '-cp', ':'.join(kc), 'org.jetbrains.kotlin.cli.jvm.K2JVMCompiler',
                   '-d', OUT + '/kotlin', '-cp', ':'.join(cp), '-jvm-target', '17', '-no-stdlib', '-no-reflect',
                   '-Xskip-metadata-version-check', '-Xnullability-annotations=@android.annotation:ignore', '-nowarn',
                   '-Xplugin=' + ROOT + '/target/kotlin-plugins/kotlin-android-extensions-synthetics.jar',
                   '-P', 'plugin:org.jetbrains.kotlin.android:package=' + package,
                   '-P', 'plugin:org.jetbrains.kotlin.android:variant=main;' + ROOT + '/src/main/res'] + kept + extra)
    bad = bad_files(out, r'^(\S+?\.(?:kt|java)):\d+:\d+: error')
    if rc != 0 and not bad:
        sys.exit(out[-3000:])
    if not bad:
        rc, out = run(['javac', '-J-Xmx4g', '-d', OUT + '/java', '-proc:none', '--release', '17', '-nowarn',
                       '-Xmaxerrs', '100000', '-encoding', 'UTF-8', '-cp', ':'.join([OUT + '/kotlin'] + cp)]
                      + java + extra)
        bad = bad_files(out, r'^(\S+?\.java):\d+: error')
        if rc != 0 and not bad:
            sys.exit(out[-3000:])
    if not bad:
        break
    excluded |= bad
    print('left out %d more, %d in all' % (len(bad), len(excluded)), flush=True)

start = pom.index('\n', pom.index('<!-- source files not compiled yet')) + 1
end = pom.index('                  </fileset>', start)
pom = pom[:start] + ''.join('                    <exclude name="%s"/>\n' % f for f in sorted(excluded)) + pom[end:]
open(ROOT + '/pom.xml', 'w').write(pom)
print('compiles: %d files; not yet: %d (listed in pom.xml)' % (len(sources) - len(excluded), len(excluded)))
