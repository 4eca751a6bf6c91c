#!/usr/bin/env python3
"""Dev-time tool: compute the dependency closure the way Gradle would and write it into pom.xml.

Maven cannot consume AndroidX/KMP poms as published: exact-range conflicts between AndroidX siblings,
AAR dependencies declared without <type>aar</type> (Maven then asks for a .jar that does not exist),
Gradle constraints published as <dependencyManagement> (ignored by Maven), nearest-wins downgrades,
and Kotlin-Multiplatform "root" artifacts that hold only metadata.

So deps/seed-pom.xml lists the libraries the project uses directly (test ones with <scope>test</scope>).
This tool lets Maven's own collector walk the graph (`dependency:tree -Dverbose`, poms only), pins the
highest version seen for every module (Gradle's rule), applies each module's <dependencyManagement>
as constraints, iterates to a fixed point, and writes every resolved module with its real packaging
(aar/jar; KMP roots dropped) and <exclusions>*:*</exclusions> into ../pom.xml between the LOCK markers.
Modules reachable only from test seeds get <scope>test</scope>.
Usage:  python3 deps/lock-deps.py [extra mvn args]      (needs: python3, mvn, network to the registry)
"""
import os, re, shutil, subprocess, sys
here = os.path.dirname(os.path.abspath(__file__))
seed = os.path.join(here, 'seed-pom.xml')
target_pom = os.path.join(here, '..', 'pom.xml')
work = os.path.join(here, '..', 'target', 'lock-work')
mvn_args = ['-B', '-Dstyle.color=never'] + sys.argv[1:]
# Modules that exist in the Maven graph but must not be on an Android class path:
DROP = [r'org\.jetbrains\.compose\..*:.*',      # Compose Multiplatform roots (coil3): Gradle maps them to androidx.compose.*
        r'org\.jetbrains\.androidx\..*:.*',     # same for JetBrains' lifecycle/savedstate forks
        r'org\.jetbrains\.skiko:.*',            # desktop renderer dragged in by the roots above
        r'com\.squareup\.okhttp3:okhttp',        # OkHttp 4 (coil 2) is superseded by okhttp-jvm 5 (ktor 3)
        r'org\.jetbrains\.kotlin:kotlin-stdlib-jdk[78]']  # empty since Kotlin 1.8
node_re = re.compile(r'([\w.\-]+):([\w.\-]+):(\w+):(?:([\w.\-]+):)?([\w.\-\[\],()]+):(\w+)')

def vkey(v):
    return [(1, int(x)) if x.isdigit() else (0, x) for x in re.split(r'[.-]', v)]

def mvn(pom, *args):
    return subprocess.run(['mvn', '-f', pom] + list(args) + mvn_args, capture_output=True, text=True)

def closure(seed_text, name):
    """Fixed point of highest-version-wins over Maven's collected graph. Returns {(g,a): (type, version, scope)}."""
    d = os.path.join(work, name); os.makedirs(d, exist_ok=True)
    pom, tree = os.path.join(d, 'pom.xml'), os.path.join(d, 'tree.txt')
    open(pom, 'w').write(seed_text)
    pins, ptypes = {}, {}
    def bump(g, a, t, v):
        v = v.strip('[]()').split(',')[0]
        if not v or v == 'unspecified' or '$' in v: return False
        ptypes.setdefault((g, a), set()).add(t)
        if (g, a) not in pins or vkey(v) > vkey(pins[(g, a)]):
            pins[(g, a)] = v; return True
        return False
    def write_pins():
        s = ''.join(f'      <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{pins[(g, a)]}</version>'
                    + (f'<type>{t}</type>' if t != 'jar' else '') + '</dependency>\n'
                    for (g, a) in sorted(pins) for t in sorted(ptypes[(g, a)]))
        p = open(pom).read()
        open(pom, 'w').write(re.sub(r'(<!-- BEGIN AUTOPINS -->\n).*?( *<!-- END AUTOPINS -->)',
                                    lambda m: m.group(1) + s + m.group(2), p, flags=re.S))
    for it in range(80):
        r = mvn(pom, 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose', '-DoutputFile=' + tree)
        m = re.search(r'Could not resolve version conflict among \[(.*?)\] ->', r.stdout)
        if m:   # two AndroidX exact ranges [x] disagree: pin the module to the highest one
            for path in re.split(r', (?=[a-z])', m.group(1)):
                g, a, t, v = path.split(' -> ')[-1].split(':')[:4]
                bump(g, a, t, v)
            write_pins(); continue
        if r.returncode != 0:
            sys.exit('\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l))
        changed = False; included = {}
        for line in open(tree).read().splitlines()[1:]:
            m = node_re.search(line)
            if not m: continue
            g, a, t, cl, v, sc = m.groups()
            changed |= bump(g, a, t, v)
            for extra in re.findall(r'(?:omitted for conflict with|version managed from) ([\w.\-\[\]]+)', line):
                changed |= bump(g, a, t, extra)
            if not line.lstrip('|+\\- ').startswith('('):
                included[(g, a)] = (t, v, sc)
        # Gradle constraints: AndroidX publishes them as <dependencyManagement> in each module's pom
        for (g, a), (t, v, sc) in list(included.items()):
            dm = re.search(r'<dependencyManagement>(.*?)</dependencyManagement>', pom_text(g, a, v), re.S)
            if not dm: continue
            for dep in re.findall(r'<dependency>(.*?)</dependency>', dm.group(1), re.S):
                g2 = re.search(r'<groupId>([^<]*)', dep).group(1); a2 = re.search(r'<artifactId>([^<]*)', dep).group(1)
                v2 = re.search(r'<version>([^<]*)', dep)
                if v2 and (g2, a2) in pins: changed |= bump(g2, a2, next(iter(ptypes[(g2, a2)])), v2.group(1))
        write_pins()
        print(f'{name}: iteration {it}: {len(included)} modules', file=sys.stderr)
        if not changed: return included
    sys.exit('no fixed point')

def pom_text(g, a, v):
    f = os.path.join(repo, g.replace('.', '/'), a, v, f'{a}-{v}.pom')
    return open(f, errors='ignore').read() if os.path.exists(f) else ''

shutil.rmtree(work, ignore_errors=True); os.makedirs(work)
seed_text = open(seed).read()
open(os.path.join(work, 'probe.xml'), 'w').write(seed_text)
r = mvn(os.path.join(work, 'probe.xml'), '-q', 'help:evaluate', '-Dexpression=settings.localRepository', '-DforceStdout')
repo = re.sub(r'\x1b\[[0-9;]*m', '', r.stdout).strip().splitlines()[-1]   # Maven 3.8 prints ANSI resets even with -B
everything = closure(seed_text, 'all')
main_only = closure(re.sub(r'\s*<dependency>(?:(?!</dependency>).)*<scope>test</scope></dependency>', '', seed_text, flags=re.S), 'main')

lock = []
for (g, a), (t, v, sc) in sorted(everything.items()):
    if sc in ('provided', 'system') or any(re.fullmatch(d, f'{g}:{a}') for d in DROP): continue
    text = pom_text(g, a, v)
    if not text:
        sys.exit(f'{g}:{a}:{v}: no pom in the local repository - is this version served by the registry? '
                 'pin one that is (mvn dependency:get -Dartifact={g}:{a}:<version>:pom)')
    deps = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', text, flags=re.S)
    if re.search(rf'<groupId>{re.escape(g)}</groupId>\s*<artifactId>{re.escape(a)}-(android|jvm)</artifactId>', deps):
        continue   # KMP root: only metadata; its -android/-jvm variant is in the closure
    pk = re.search(r'<packaging>([^<]*)', text)
    if pk and pk.group(1) == 'pom': continue   # e.g. kotlin-stdlib-common 2.x: no artifact
    typ = 'aar' if pk and pk.group(1) == 'aar' else 'jar'
    main = (g, a) in main_only and main_only[(g, a)][2] != 'test'
    lock.append((g, a, v, typ, main))
excl = '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
line = lambda g, a, v, t, main: (f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                                  + ('<type>aar</type>' if t == 'aar' else '') + ('' if main else '<scope>test</scope>') + excl + '</dependency>\n')
body = ''.join(line(*x) for x in lock if x[4]) + '    <!-- test only -->\n' + ''.join(line(*x) for x in lock if not x[4])
p = open(target_pom).read()
p = re.sub(r'(<!-- BEGIN LOCK[^\n]*\n).*?( *<!-- END LOCK -->)', lambda m: m.group(1) + body + m.group(2), p, flags=re.S)
open(target_pom, 'w').write(p)
n_main = [x for x in lock if x[4]]
print(f'{len(lock)} modules locked: main {len(n_main)} ({sum(1 for x in n_main if x[3] == "aar")} AARs), '
      f'test-only {len(lock) - len(n_main)} ({sum(1 for x in lock if not x[4] and x[3] == "aar")} AARs)', file=sys.stderr)
