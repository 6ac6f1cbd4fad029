"""Rewrites AAR res/ folders so that Debian's aapt v1 (API 29 framework) compiles them."""
import os, re, shutil, subprocess

FW = '/usr/share/android-framework-res/framework-res.apk'
REF = re.compile(r'[@?]android:(?:(\w+)/)?([\w.]+)')
ANY = 'reference|color|float|dimension|integer|boolean|string'


def framework_public():
    out = subprocess.run(['aapt', 'dump', 'resources', FW], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:(\w+/[\w.]+): flags=0x40000000', out))


def sanitize(aars, out, log):
    pub = framework_public()
    bad_ref = lambda s: any(f'{t or "attr"}/{n}' not in pub for t, n in REF.findall(s))
    bad_attr = lambda n: f'attr/{n}' not in pub
    files = []
    for name, res in aars:
        for d in sorted(os.listdir(res)):
            v = re.search(r'-v(\d+)$', d)
            if v and int(v.group(1)) >= 30:
                log.append(f'{name}: dropped {d}/')  # rule 1
                continue
            for f in sorted(os.listdir(f'{res}/{d}')):
                files.append((name, d, f, f'{res}/{d}/{f}'))
    macros = {}
    for name, d, f, p in files:
        if d.startswith('values') and f.endswith('.xml'):
            macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding='utf-8').read()))
    unmacro = lambda s: re.sub(r'@macro/([\w.]+)', lambda m: unmacro(macros[m.group(1)]), s)
    for name, d, f, p in files:
        dst = f'{out}/{name}/{d}/{f}'
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        if not f.endswith('.xml'):
            shutil.copyfile(p, dst)
            continue
        old = open(p, encoding='utf-8').read()
        s = unmacro(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', old))  # rule 3
        if d.startswith('values'):
            s = re.sub(r'<id(\s)', r'<item type="id"\1', s).replace('</id>', '</item>')  # rule 2
            s = re.sub(r'<dimen (name="[^"]+")>([^<]*%)</dimen>', r'<item type="dimen" \1 format="fraction">\2</item>', s)  # 4
            s = re.sub(r'<declare-styleable.*?</declare-styleable>', lambda m: styleable(m.group(0), bad_attr), s, flags=re.S)
            s = re.sub(r'\s*<item name="android:(\w+)"[^>]*?(/>|>.*?</item>)',
                       lambda m: '' if bad_attr(m.group(1)) else m.group(0), s, flags=re.S)  # rule 7
            s = re.sub(r'\s*<(item|color|dimen|drawable|integer|bool|string)\b[^>]*>([^<]*)</\1>',
                       lambda m: '' if bad_ref(m.group(2)) else m.group(0), s)
        else:
            s = re.sub(r'\s+android:(\w+)="([^"]*)"',
                       lambda m: '' if bad_attr(m.group(1)) or bad_ref(m.group(2)) else m.group(0), s)  # rule 8
            if d.startswith(('layout', 'menu')):
                s = s.replace('"@id/', '"@+id/')
        if s != old:
            log.append(f'{name}: rewrote {d}/{f}')
        open(dst, 'w', encoding='utf-8').write(s)


def styleable(block, bad_attr):  # rules 5 and 6
    seen = set()

    def attr(m):
        full = m.group(0)
        n = re.search(r'name="([^"]+)"', full).group(1)
        if n in seen:
            return ''
        seen.add(n)
        if n.startswith('android:'):
            if bad_attr(n[8:]):
                return f'<attr name="android_{n[8:]}" format="{ANY}"/>'
            return re.sub(r'\s+format="[^"]*"', '', full)
        return full
    return re.sub(r'<attr\s[^>]*?(?:/>|>.*?</attr>)', attr, block, flags=re.S)
