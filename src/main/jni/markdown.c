/*
 * libmarkdown: the native side of nu.bi.binumarkdown.BinuMarkdown. md4c parses the markdown; the
 * parse events are gathered into a tree of nodes, which becomes an array of
 * nu.bi.binumarkdown.MarkdownElement (one per top-level block).
 */
#include <jni.h>
#include <md4c.h>
#include <stdlib.h>
#include <string.h>

/* The ordinals of MarkdownElement.Type. */
enum { PARAGRAPH, HEADING, RULE, CODE_BLOCK, QUOTE, LIST, LIST_ITEM, TEXT, EMPHASIS, STRIKE_THROUGH,
       CODE, LINK, IMAGE };

typedef struct Node {
    int type, level;
    char *text, *url;              /* modified UTF-8 as JNI takes it, NUL-terminated, or NULL */
    size_t text_len;
    struct Node *parent, *first, *last, *next;
} Node;

typedef struct {
    Node *current;
    const char *base_url;
} Parser;

/* Appends size bytes to the NUL-terminated buffer *buf of length *len. */
static void append(char **buf, size_t *len, const char *src, size_t size) {
    *buf = realloc(*buf, *len + size + 1);
    memcpy(*buf + *len, src, size);
    *len += size;
    (*buf)[*len] = '\0';
}

/* Appends a UTF-16 unit in modified UTF-8. */
static void append_unit(char **buf, size_t *len, unsigned long unit) {
    char out[3];
    if (unit < 0x80) {
        out[0] = (char) unit;
        append(buf, len, out, 1);
    } else if (unit < 0x800) {
        out[0] = (char) (0xC0 | (unit >> 6));
        out[1] = (char) (0x80 | (unit & 0x3F));
        append(buf, len, out, 2);
    } else {
        out[0] = (char) (0xE0 | (unit >> 12));
        out[1] = (char) (0x80 | ((unit >> 6) & 0x3F));
        out[2] = (char) (0x80 | (unit & 0x3F));
        append(buf, len, out, 3);
    }
}

/* Appends a code point in modified UTF-8: past U+FFFF as two surrogates; U+0000 and invalid ones as U+FFFD. */
static void append_code_point(char **buf, size_t *len, unsigned long cp) {
    if (cp == 0 || cp > 0x10FFFF || (cp >= 0xD800 && cp <= 0xDFFF)) cp = 0xFFFD;
    if (cp > 0xFFFF) {
        append_unit(buf, len, 0xD800 + ((cp - 0x10000) >> 10));
        append_unit(buf, len, 0xDC00 + ((cp - 0x10000) & 0x3FF));
    } else {
        append_unit(buf, len, cp);
    }
}

/* Appends text of one md4c kind: entities decoded (numeric ones and the common named ones), NUL as U+FFFD. */
static void append_text(char **buf, size_t *len, MD_TEXTTYPE type, const char *text, size_t size) {
    static const struct { const char *name; unsigned long cp; } named[] = {
        { "&amp;", '&' }, { "&lt;", '<' }, { "&gt;", '>' }, { "&quot;", '"' }, { "&apos;", '\'' },
        { "&nbsp;", 0xA0 }, { "&copy;", 0xA9 }, { "&reg;", 0xAE }, { "&hellip;", 0x2026 },
        { "&ndash;", 0x2013 }, { "&mdash;", 0x2014 }, { "&euro;", 0x20AC }
    };
    size_t i;
    if (type == MD_TEXT_NULLCHAR) {
        append_code_point(buf, len, 0xFFFD);
        return;
    }
    if (type != MD_TEXT_ENTITY) {
        append(buf, len, text, size);
        return;
    }
    if (size > 3 && text[1] == '#') {
        int hex = text[2] == 'x' || text[2] == 'X';
        append_code_point(buf, len, strtoul(text + (hex ? 3 : 2), NULL, hex ? 16 : 10));
        return;
    }
    for (i = 0; i < sizeof named / sizeof named[0]; i++) {
        if (strlen(named[i].name) == size && memcmp(named[i].name, text, size) == 0) {
            append_code_point(buf, len, named[i].cp);
            return;
        }
    }
    append(buf, len, text, size);
}

/* A link or image target: relative ones (no scheme) are resolved against the base URL. */
static char *attribute_url(const Parser *parser, const MD_ATTRIBUTE *attribute) {
    char *url = NULL;
    size_t len = 0, start = 0, i;
    const char *colon = memchr(attribute->text, ':', attribute->size);
    const char *slash = memchr(attribute->text, '/', attribute->size);
    append(&url, &len, "", 0);
    if (parser->base_url != NULL && (colon == NULL || (slash != NULL && slash < colon))) {
        append(&url, &len, parser->base_url, strlen(parser->base_url));
        if (len > 0 && url[len - 1] == '/' && attribute->size > 0 && attribute->text[0] == '/') start = 1;
    }
    for (i = 0; attribute->substr_offsets[i] < attribute->size; i++) {
        size_t from = attribute->substr_offsets[i], to = attribute->substr_offsets[i + 1];
        if (from < start) from = start;
        append_text(&url, &len, attribute->substr_types[i], attribute->text + from, to - from);
    }
    return url;
}

static Node *add_child(Parser *parser, int type, int level) {
    Node *node = calloc(1, sizeof(Node));
    Node *parent = parser->current;
    node->type = type;
    node->level = level;
    node->parent = parent;
    if (parent->last != NULL) parent->last->next = node; else parent->first = node;
    parent->last = node;
    return node;
}

static int enter_block(MD_BLOCKTYPE type, void *detail, void *userdata) {
    Parser *parser = userdata;
    switch (type) {
    case MD_BLOCK_DOC: return 0;
    case MD_BLOCK_QUOTE: parser->current = add_child(parser, QUOTE, 0); break;
    case MD_BLOCK_UL: parser->current = add_child(parser, LIST, 0); break;
    case MD_BLOCK_OL: parser->current = add_child(parser, LIST, ((MD_BLOCK_OL_DETAIL *) detail)->start); break;
    case MD_BLOCK_LI: parser->current = add_child(parser, LIST_ITEM, 0); break;
    case MD_BLOCK_HR: parser->current = add_child(parser, RULE, 0); break;
    case MD_BLOCK_H: parser->current = add_child(parser, HEADING, ((MD_BLOCK_H_DETAIL *) detail)->level); break;
    case MD_BLOCK_CODE: parser->current = add_child(parser, CODE_BLOCK, 0); break;
    default: parser->current = add_child(parser, PARAGRAPH, 0); break;
    }
    return 0;
}

static int leave(MD_BLOCKTYPE type, void *detail, void *userdata) {
    Parser *parser = userdata;
    if (parser->current->parent != NULL) parser->current = parser->current->parent;
    return 0;
}

static int enter_span(MD_SPANTYPE type, void *detail, void *userdata) {
    Parser *parser = userdata;
    Node *node;
    switch (type) {
    case MD_SPAN_STRONG: node = add_child(parser, EMPHASIS, 2); break;
    case MD_SPAN_A:
        node = add_child(parser, LINK, 0);
        node->url = attribute_url(parser, &((MD_SPAN_A_DETAIL *) detail)->href);
        break;
    case MD_SPAN_IMG:
        node = add_child(parser, IMAGE, 0);
        node->url = attribute_url(parser, &((MD_SPAN_IMG_DETAIL *) detail)->src);
        break;
    case MD_SPAN_CODE: node = add_child(parser, CODE, 0); break;
    case MD_SPAN_DEL: node = add_child(parser, STRIKE_THROUGH, 0); break;
    default: node = add_child(parser, EMPHASIS, 1); break;
    }
    parser->current = node;
    return 0;
}

static int leave_span(MD_SPANTYPE type, void *detail, void *userdata) {
    Parser *parser = userdata;
    Node *node = parser->current, *inner = node->first, *child;
    /* ***text*** arrives as emphasis around strong emphasis (or the reverse): one element of level 3 */
    if (node->type == EMPHASIS && inner != NULL && inner == node->last && inner->type == EMPHASIS
            && node->level + inner->level == 3) {
        node->level = 3;
        node->first = inner->first;
        node->last = inner->last;
        for (child = node->first; child != NULL; child = child->next) child->parent = node;
        free(inner);
    }
    return leave(0, detail, userdata);
}

static int text(MD_TEXTTYPE type, const MD_CHAR *chars, MD_SIZE size, void *userdata) {
    Parser *parser = userdata;
    Node *node = parser->current->last;
    if (node == NULL || node->type != TEXT) node = add_child(parser, TEXT, 0);
    if (type == MD_TEXT_BR) append(&node->text, &node->text_len, "\n", 1);
    else if (type == MD_TEXT_SOFTBR) append(&node->text, &node->text_len, " ", 1);
    else append_text(&node->text, &node->text_len, type, chars, size);
    return 0;
}

static void free_node(Node *node) {
    Node *child = node->first, *next;
    for (; child != NULL; child = next) {
        next = child->next;
        free_node(child);
    }
    free(node->text);
    free(node->url);
    free(node);
}

static jobjectArray to_java(JNIEnv *env, jclass class, jmethodID constructor, Node *parent) {
    Node *node;
    jsize count = 0, i = 0;
    jobjectArray array;
    for (node = parent->first; node != NULL; node = node->next) count++;
    array = (*env)->NewObjectArray(env, count, class, NULL);
    for (node = parent->first; node != NULL; node = node->next) {
        jstring text = node->text != NULL ? (*env)->NewStringUTF(env, node->text) : NULL;
        jstring url = node->url != NULL ? (*env)->NewStringUTF(env, node->url) : NULL;
        jobjectArray children = to_java(env, class, constructor, node);
        jobject element = (*env)->NewObject(env, class, constructor, node->type, text, url, node->level, children);
        (*env)->SetObjectArrayElement(env, array, i++, element);
        (*env)->DeleteLocalRef(env, element);
        (*env)->DeleteLocalRef(env, children);
        if (text != NULL) (*env)->DeleteLocalRef(env, text);
        if (url != NULL) (*env)->DeleteLocalRef(env, url);
    }
    return array;
}

JNIEXPORT jobjectArray JNICALL
Java_nu_bi_binumarkdown_BinuMarkdown_parseMarkdown(JNIEnv *env, jclass caller, jstring markdown, jstring baseUrl) {
    MD_PARSER callbacks = { 0, MD_FLAG_STRIKETHROUGH | MD_FLAG_NOHTML, enter_block, leave, enter_span, leave_span,
                            text, NULL, NULL };
    jclass class = (*env)->FindClass(env, "nu/bi/binumarkdown/MarkdownElement");
    jmethodID constructor = (*env)->GetMethodID(env, class, "<init>",
            "(ILjava/lang/String;Ljava/lang/String;I[Lnu/bi/binumarkdown/MarkdownElement;)V");
    const char *chars = (*env)->GetStringUTFChars(env, markdown, NULL);
    Node *root = calloc(1, sizeof(Node));
    Parser parser = { root, baseUrl != NULL ? (*env)->GetStringUTFChars(env, baseUrl, NULL) : NULL };
    jobjectArray result;

    md_parse(chars, (MD_SIZE) (*env)->GetStringUTFLength(env, markdown), &callbacks, &parser);
    result = to_java(env, class, constructor, root);

    (*env)->ReleaseStringUTFChars(env, markdown, chars);
    if (baseUrl != NULL) (*env)->ReleaseStringUTFChars(env, baseUrl, parser.base_url);
    free_node(root);
    return result;
}
