#!/usr/bin/env python3
"""Puts the AARs' classes on the class path and runs Debian's aapt over the app's and the
AARs' resources: R.java for every package, and the resource package that Robolectric loads,
with the assets and the content database that src/main/sql/questions.sql makes.

com/q42/android/scrollingimageview/R.java fixes attr ids at type 0x04 and id ids at type 0x0a
(res/values/public.xml). aapt 1 accepts that only when no other type takes the first type
slot, so every other resource type gets a public type id here as well."""
import glob
import os
import re
import shutil
import subprocess
import sys
import xml.etree.ElementTree as ET
import zipfile

framework = sys.argv[2]
target = sys.argv[1]
FIXED = {'attr': 0x04, 'id': 0x0a}
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool',
              'integer': 'integer', 'style': 'style', 'plurals': 'plurals', 'fraction': 'fraction',
              'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'drawable': 'drawable'}


def scan(res, found):
    """Adds to found a name of each resource type in res."""
    for d in sorted(os.listdir(res)):
        kind = d.split('-')[0]
        path = os.path.join(res, d)
        if kind != 'values':
            for f in sorted(os.listdir(path)):
                found.setdefault(kind, f.split('.')[0])
            continue
        for f in sorted(glob.glob(os.path.join(path, '*.xml'))):
            for el in ET.parse(f).getroot():
                name = el.get('name')
                if name is None:
                    continue
                if el.tag == 'item' and el.get('type'):
                    found.setdefault(el.get('type'), name)
                elif el.tag in VALUE_TAGS:
                    found.setdefault(VALUE_TAGS[el.tag], name)


def main():
    os.makedirs(f'{target}/classes', exist_ok=True)
    os.makedirs(f'{target}/test-classes/com/android/tools', exist_ok=True)
    os.makedirs(f'{target}/generated-sources/r', exist_ok=True)
    res_dirs, packages = ['src/main/res'], []
    for aar_file in sorted(glob.glob(f'{target}/aar-files/*.aar')):
        aar = os.path.join(target, 'aars', os.path.basename(aar_file)[:-4])
        if not os.path.isdir(aar):
            zipfile.ZipFile(aar_file).extractall(aar)
        for jar in [os.path.join(aar, 'classes.jar')] + glob.glob(os.path.join(aar, 'libs', '*.jar')):
            if os.path.isfile(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(f'{target}/classes', [n for n in z.namelist() if not n.startswith('META-INF/')])
        res = os.path.join(aar, 'res')
        if os.path.isdir(res) and os.listdir(res):
            res_dirs.append(res)
            manifest = open(os.path.join(aar, 'AndroidManifest.xml')).read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    found = {}
    for res in res_dirs:
        scan(res, found)
    public_dir = f'{target}/generated-res/values'
    os.makedirs(public_dir, exist_ok=True)
    free = (i for i in range(2, 0x80) if i not in FIXED.values())
    with open(os.path.join(public_dir, 'public_types.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for kind in sorted(found):
            if kind not in FIXED:
                out.write(f'    <public type="{kind}" name="{found[kind]}" id="0x7f{next(free):02x}0000" />\n')
        out.write('</resources>\n')
    args = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml']
    for res in res_dirs + [os.path.dirname(public_dir)]:
        args += ['-S', res]
    # aapt takes one assets folder: src/main/assets plus the content database made from its SQL.
    assets = f'{target}/generated-assets'
    shutil.rmtree(assets, ignore_errors=True)
    if os.path.isdir('src/main/assets'):
        shutil.copytree('src/main/assets', assets)
    os.makedirs(f'{assets}/databases', exist_ok=True)
    with open('src/main/sql/questions.sql') as sql:
        subprocess.run(['sqlite3', '-bail', f'{assets}/databases/questions.sqlite'], stdin=sql, check=True)
    args += ['-A', assets]
    args += ['-I', framework, '-J', f'{target}/generated-sources/r', '-F', f'{target}/resources.ap_']
    if packages:
        args += ['--extra-packages', ':'.join(packages)]
    subprocess.run(args, check=True)
    here = os.getcwd()
    with open(f'{target}/test-classes/com/android/tools/test_config.properties', 'w') as f:
        f.write(f'android_resource_apk={os.path.join(here, target)}/resources.ap_\n'
                f'android_merged_manifest={here}/src/main/AndroidManifest.xml\n'
                f'android_merged_assets={os.path.join(here, assets)}\n'
                'android_custom_package=com.zensatra.rinapp\n')


main()
