#!/usr/bin/env python3
"""Build step before aapt: writes values/public.xml and values/ids.xml into a generated res folder, pinning every
resource that src/main/res defines to the id written for it in the R pieces (src/main/java/com/melvitro/memory/R*.java).
usage: pin_ids.py <res dir> <R pieces dir> <out res dir>"""
import glob, os, re, sys

res, pieces, out = sys.argv[1:4]
FILE_TYPES = ('anim', 'animator', 'color', 'drawable', 'layout', 'menu', 'mipmap', 'raw', 'xml', 'font')
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'attr': 'attr',
              'bool': 'bool', 'integer': 'integer', 'array': 'array', 'string-array': 'array',
              'integer-array': 'array', 'plurals': 'plurals', 'drawable': 'drawable'}

pinned = {}
for path in sorted(glob.glob(os.path.join(pieces, 'R*.java'))):
    kind = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'static final class (\w+)', line)
        if m:
            kind = m.group(1)
        m = re.search(r'public static final int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and kind and kind != 'styleable':
            pinned[(kind, m.group(1))] = int(m.group(2), 0)

defined = set()
for sub in os.listdir(res):
    kind = sub.split('-')[0]
    folder = os.path.join(res, sub)
    for name in os.listdir(folder):
        path = os.path.join(folder, name)
        if kind in FILE_TYPES:
            defined.add((kind, name.split('.')[0]))
        text = open(path, encoding='utf-8', errors='replace').read() if name.endswith('.xml') else ''
        defined.update(('id', i) for i in re.findall(r'@\+id/(\w+)', text))
        if kind == 'values':
            for tag, name_ in re.findall(r'<([\w-]+)\s[^>]*?name="([\w.]+)"', text):
                if tag in VALUE_TAGS:
                    defined.add((VALUE_TAGS[tag], name_.replace('.', '_')))
            for kind_, name_ in re.findall(r'<item\s+type="(\w+)"\s+name="(\w+)"', text):
                defined.add((kind_, name_))
            for name_ in re.findall(r'<attr\s+name="(\w+)"', text):
                defined.add(('attr', name_))

keep = sorted(k for k in defined if k in pinned)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n')
    for kind, name in keep:
        f.write('<public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, pinned[(kind, name)]))
    f.write('</resources>\n')
with open(os.path.join(out, 'values', 'ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<resources>\n')
    for kind, name in keep:
        if kind == 'id':
            f.write('<item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
print('pinned %d of %d resources' % (len(keep), len(defined)))
