# Builds src/main/res/raw/categories and src/main/res/raw/locations: the gzipped category.db and
# locations.db the app copies on a 304 (GetCategoriesRequest, GetLocationsRequest), standing in for
# the databases shipped with the app. Rows are what the app stores from the stand-in server's
# replies for the same seed files (CategoryHandler/LocationHandler with the root rows they create,
# CategoryDBWorker/LocationDBWorker insert order), for the locales listed below.
# Run from the repository root: python3 stubs/data/raw-dbs.py
import gzip, os, sqlite3, tempfile

DATA, RAW = "stubs/data", "src/main/res/raw"
LOCALES = ["en_US", "en_CA"]
VERSION = 1            # NetworkConfig.DATABASE_VERSION
ALL_ADS, COUNTRY = "All ads", "Canada"   # R.string.AllAds, R.string.CountryName


def rows(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return [l.rstrip("\n").split("\t") for l in f if l.strip() and not l.startswith("#")]


def tree(name):
    nodes = {r[0]: {"row": r, "children": []} for r in rows(name)}
    root = None
    for n in nodes.values():
        if n["row"][1]:
            nodes[n["row"][1]]["children"].append(n)
        else:
            root = n
    return root


def end_order(nodes, out):
    """Children before parents, as the handlers list them."""
    for n in nodes:
        end_order(n["children"], out)
        out.append(n)
    return out


def build(target, schema, fill):
    path = tempfile.mktemp(suffix=".db")
    db = sqlite3.connect(path)
    db.executescript(schema)
    db.execute("CREATE TABLE android_metadata (locale TEXT)")
    db.execute("INSERT INTO android_metadata VALUES ('en_US')")
    for locale in LOCALES:
        fill(db, locale)
    db.execute("PRAGMA user_version = %d" % VERSION)
    db.commit()
    db.close()
    with open(path, "rb") as f, gzip.GzipFile(os.path.join(RAW, target), "wb", mtime=0) as out:
        out.write(f.read())
    os.remove(path)


def categories(db, locale):
    root = tree("categories.tsv")
    names = {n["row"][0]: n["row"][2] for n in end_order([root], [])}
    names[root["row"][0]] = ALL_ADS
    db.execute("INSERT INTO category_details (category_id, parent_id, child_count, category_name, parent_category_name,"
               " locale, search_supported, post_supported, id_name) VALUES (?,NULL,?,?,'',?,1,1,?)",
               (root["row"][0], len(root["children"]), ALL_ADS, locale, ALL_ADS))
    for n in end_order(root["children"], []):
        cid, parent, name, id_name = n["row"][:4]
        db.execute("INSERT INTO category_details (category_id, parent_id, child_count, category_name, parent_category_name,"
                   " locale, search_supported, post_supported, id_name) VALUES (?,?,?,?,?,?,1,1,?)",
                   (cid, parent, len(n["children"]), name, names[parent], locale, id_name or name))


def locations(db, locale):
    root = tree("locations.tsv")
    listed = [root] + end_order(root["children"], [])
    listed.insert(0, listed.pop())   # LocationDBWorker moves the last one to the front
    for n in listed:
        lid, parent, name, id_name, lat, lng = (n["row"] + [""] * 6)[:6]
        if n is root:
            name, lat, lng = COUNTRY, "", ""
        else:
            id_name = id_name or name
        db.execute("INSERT INTO location_details (location_id, child_count, location_name, tag, latitude, longitude, locale)"
                   " VALUES (?,?,?,?,?,?,?)", (lid, len(n["children"]), name, "" if n is root else id_name, lat, lng, locale))
        if parent:
            db.execute("INSERT INTO location_hier (parent, child, locale) VALUES (?,?,?)", (parent, lid, locale))


build("categories", """CREATE TABLE category_details(_id INTEGER PRIMARY KEY, category_id TEXT, locale TEXT,
    category_name TEXT, child_count INTEGER, parent_id INTEGER NULLABLE, parent_category_name TEXT,
    search_supported BOOLEAN, post_supported BOOLEAN, id_name STRING);""", categories)
build("locations", """CREATE TABLE location_details(_id INTEGER PRIMARY KEY, location_id TEXT, location_name TEXT,
    tag TEXT, child_count INTEGER, latitude TEXT, longitude TEXT, locale TEXT);
    CREATE TABLE location_hier(parent TEXT, child TEXT, locale TEXT);
    CREATE INDEX parent_idx ON location_hier(parent);
    CREATE INDEX child_idx ON location_hier(child);""", locations)
