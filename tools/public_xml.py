#!/usr/bin/env python3
"""Keeps src/main/res/values/public.xml and ids.xml in step with res/ and R.java.

R.java is the app's R class: every resource that res/ defines gets R.java's number
in public.xml, and every id that the layouts, menus or code name is declared in ids.xml.
The build runs this before aapt.
"""
import os, re, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RES = os.path.join(ROOT, 'src/main/res')
JAVA = os.path.join(ROOT, 'src/main/java')
R_JAVA = os.path.join(JAVA, 'com/teldavel/smartpalm/R.java')

def r_numbers():
    numbers, kind = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r'\s*public static final int (\w+) = (\d+);', line)
        if m and kind != 'styleable':
            numbers[(kind, m.group(1))] = int(m.group(2))
    return numbers

def defined():
    found, ids = set(), set()
    for folder in sorted(os.listdir(RES)):
        kind = folder.split('-')[0]
        for name in sorted(os.listdir(os.path.join(RES, folder))):
            path = os.path.join(RES, folder, name)
            text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
            if kind == 'values':
                if name in ('public.xml', 'ids.xml'):
                    continue
                for tag, res in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|item)\b[^>]*?name="([^"]+)"', text):
                    kind_of = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    if tag == 'item':
                        m = re.search(r'<item\b[^>]*type="(\w+)"[^>]*name="' + re.escape(res) + '"', text) or \
                            re.search(r'<item\b[^>]*name="' + re.escape(res) + '"[^>]*type="(\w+)"', text)
                        if not m:
                            continue
                        kind_of = m.group(1)
                    if ':' in res:
                        continue
                    if kind_of == 'id':
                        ids.add(res)
                    else:
                        found.add((kind_of, res.replace('.', '_')))
            else:
                found.add((kind, name.split('.')[0]))
            ids.update(re.findall(r'@\+id/(\w+)', text))
    return found, ids

def main():
    numbers = r_numbers()
    found, ids = defined()
    for root, _, names in os.walk(JAVA):
        for name in names:
            if name.endswith('.java') and name != 'R.java':
                ids.update(re.findall(r'\bR\.id\.(\w+)', open(os.path.join(root, name), encoding='utf-8').read()))
    ids = {i for i in ids if ('id', i) in numbers}
    found |= {('id', i) for i in ids}
    unknown = sorted(k for k in found if k not in numbers)
    if unknown:
        sys.exit('public_xml: not in R.java: ' + ', '.join('%s/%s' % k for k in unknown))
    write('ids.xml', ['    <item type="id" name="%s"/>' % i for i in sorted(ids)])
    write('public.xml', ['    <public type="%s" name="%s" id="0x%08x"/>' % (k, n if k != 'style' else style_name(n), numbers[(k, n)])
                         for k, n in sorted(found, key=lambda k: numbers[k])])

def style_name(name):
    for path in os.listdir(os.path.join(RES, 'values')):
        for real in re.findall(r'<style\b[^>]*name="([^"]+)"', open(os.path.join(RES, 'values', path), encoding='utf-8').read()):
            if real.replace('.', '_') == name:
                return real
    return name

def write(name, lines):
    path = os.path.join(RES, 'values', name)
    text = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(l + '\n' for l in lines) + '</resources>\n'
    old = open(path, encoding='utf-8').read() if os.path.exists(path) else None
    if old != text:
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)

if __name__ == '__main__':
    main()
