#!/usr/bin/env python3
"""generate-sources step. Usage: android_res.py <build dir>  (run from the project root)
1. AARs listed by dependency:build-classpath: classes into classes/ (test AARs: test-classes/),
   res sanitized into android/res/ (redone only when the AAR list or sanitize_res.py changes)
2. aapt: R.java, R.txt, resources.ap_   3. library R classes from each AAR's R.txt with the app's ids"""
import hashlib, os, re, shutil, subprocess, sys, zipfile
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import sanitize_res

T = os.path.abspath(sys.argv[1])
A = f'{T}/android'
PKG = 'kr.pelvara.common'


def listed(f):
    return [p for p in open(f).read().strip().split(':') if p] if os.path.exists(f) else []


def name(p):
    return os.path.basename(p)[:-4]


def unpack(main, test):
    for d in ('aar', 'res'):
        shutil.rmtree(f'{A}/{d}', ignore_errors=True)
    for p, out in [(p, 'classes') for p in main] + [(p, 'test-classes') for p in test]:
        x = f'{A}/aar/{name(p)}'
        zipfile.ZipFile(p).extractall(x)
        jars = [f'{x}/classes.jar'] if os.path.exists(f'{x}/classes.jar') else []
        jars += [f'{x}/libs/{j}' for j in sorted(os.listdir(f'{x}/libs'))] if os.path.isdir(f'{x}/libs') else []
        for j in jars:
            with zipfile.ZipFile(j) as z:
                z.extractall(f'{T}/{out}', [e for e in z.namelist() if not re.search(
                    r'module-info\.class$|^META-INF/(versions/|MANIFEST\.MF)', e)])
    log = []
    sanitize_res.sanitize([(name(p), f'{A}/aar/{name(p)}/res') for p in main
                           if os.path.isdir(f'{A}/aar/{name(p)}/res')], f'{A}/res', log)
    open(f'{A}/sanitize.log', 'w').write('\n'.join(log) + '\n')


def aapt(main):
    res = [r for r in ['src/main/res'] + [f'{A}/res/{name(p)}' for p in main] if os.path.isdir(r)]
    gen, tmp = f'{T}/generated-sources/aapt', f'{A}/aapt-java'
    shutil.rmtree(tmp, ignore_errors=True)
    os.makedirs(tmp)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', 'src/main/AndroidManifest.xml', '-I', sanitize_res.FW] + [a for r in res for a in ('-S', r)]
    cmd += ['-J', tmp, '--output-text-symbols', A, '-F', f'{A}/resources.ap_']
    open(f'{A}/aapt-command.txt', 'w').write(' \\\n  '.join(cmd) + '\n')
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed (command in android/aapt-command.txt)')
    r = 'kr/pelvara/common/R.java'
    if not os.path.exists(f'{gen}/{r}') or open(f'{gen}/{r}').read() != open(f'{tmp}/{r}').read():
        shutil.rmtree(gen, ignore_errors=True)
        shutil.copytree(tmp, gen)


def lib_r(main):
    app = {}
    for l in open(f'{A}/R.txt'):
        t, ty, n, v = l.rstrip('\n').split(' ', 3)
        app[ty, n] = v
    syms = {}
    for p in main:
        x = f'{A}/aar/{name(p)}'
        if os.path.exists(f'{x}/R.txt') and os.path.getsize(f'{x}/R.txt'):
            man = re.sub(r'<!--.*?-->', '', open(f'{x}/AndroidManifest.xml').read(), flags=re.S)
            pkg = re.search(r'package="([\w.]+)"', man).group(1)
            if pkg != PKG:
                for l in open(f'{x}/R.txt'):
                    t, ty, n, _ = l.split(' ', 3)
                    syms.setdefault(pkg, {})[ty, n] = t
    src, missing = f'{A}/lib-r', []
    shutil.rmtree(src, ignore_errors=True)
    for pkg, s in syms.items():
        body = {}
        for (ty, n), t in sorted(s.items()):
            v = app.get((ty, n))
            if v is None:
                missing.append(f'{pkg} {ty} {n}')
                v = '{}' if t == 'int[]' else '0'
            body.setdefault(ty, []).append(f'    public static final {t} {n} = {v};')
        os.makedirs(f'{src}/{pkg.replace(".", "/")}', exist_ok=True)
        open(f'{src}/{pkg.replace(".", "/")}/R.java', 'w').write(f'package {pkg};\npublic final class R {{\n' + ''.join(
            f'  public static final class {ty} {{\n' + '\n'.join(b) + '\n  }\n' for ty, b in body.items()) + '}\n')
    open(f'{A}/R-missing.txt', 'w').write('\n'.join(missing) + '\n')
    files = [f'{d}/{f}' for d, _, fs in os.walk(src) for f in fs]
    if subprocess.run(['javac', '--release', '8', '-nowarn', '-d', f'{T}/classes'] + files).returncode:
        sys.exit('javac of library R classes failed')


main, test = listed(f'{A}/aars.txt'), listed(f'{A}/test-aars.txt')
key = hashlib.sha1(repr((main, test, open(sanitize_res.__file__).read(), open(__file__).read())).encode()).hexdigest()
stamp = f'{A}/unpacked.stamp'
fresh = not os.path.exists(stamp) or open(stamp).read() != key
if fresh:
    unpack(main, test)
    open(stamp, 'w').write(key)
aapt(main)
rtxt = open(f'{A}/R.txt').read()
if fresh or not os.path.exists(f'{A}/lib-r.R.txt') or open(f'{A}/lib-r.R.txt').read() != rtxt:
    lib_r(main)
    open(f'{A}/lib-r.R.txt', 'w').write(rtxt)
