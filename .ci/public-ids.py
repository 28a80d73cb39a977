#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: every resource that res/ defines keeps the
id that the committed R.java gives it; every view id named in the code or the layouts is declared."""
import glob, os, re

root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/braledex/douyu/R.java')).read()
ids = {}
for block in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', rjava, re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', block.group(2)):
        ids[(block.group(1), name)] = int(val)

defined = set()
for f in glob.glob(res + '/*/*'):
    folder = os.path.basename(os.path.dirname(f)).split('-')[0]
    base = os.path.basename(f).split('.')[0]
    if folder != 'values':
        defined.add((folder, base))
    elif base not in ('public', 'ids'):
        for tag, name in re.findall(r'<(\w+)[^>]*?name="([\w.]+)"', open(f).read()):
            if tag in ('string', 'color', 'dimen', 'style', 'attr', 'integer', 'bool', 'array',
                       'string-array', 'integer-array', 'declare-styleable'):
                kind = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                if kind != 'declare-styleable':
                    defined.add((kind, name.replace('.', '_') if kind != 'style' else name))

used_ids = set()
for f in glob.glob(root + '/src/main/java/**/*.java', recursive=True):
    if not f.endswith('/R.java'):
        used_ids |= set(re.findall(r'R\.id\.(\w+)', open(f).read()))
for f in glob.glob(res + '/layout*/*.xml'):
    used_ids |= set(re.findall(r'@\+?id/(\w+)', open(f).read()))
used_ids = {i for i in used_ids if ('id', i) in ids}

lines = []
for (kind, name) in sorted(defined | {('id', i) for i in used_ids}):
    key = (kind, name.replace('.', '_'))
    if key in ids:
        lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, ids[key]))
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(lines))
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n%s\n</resources>\n' % '\n'.join(
        '    <item type="id" name="%s"/>' % i for i in sorted(used_ids)))
