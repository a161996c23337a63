/*
 * Page script of the EPUB reader (com.draroren.epublib). The reader calls these functions with
 * evaluateJavascript / loadUrl("javascript:...") and hears back through the HTMLOUT interface
 * (JavaScriptCallback). jQuery and jquery.mark are loaded after this file, so they are only used
 * inside functions called once the page has loaded.
 */
var EpubReader = (function () {
    var SKIPPED = {SCRIPT: true, STYLE: true, NOSCRIPT: true, HEAD: true, TITLE: true};
    var blockCache = null;

    function bridge() {
        return (typeof HTMLOUT !== 'undefined') ? HTMLOUT : null;
    }

    function pageWidth() {
        return window.innerWidth || document.documentElement.clientWidth || 1;
    }

    function scrollX() {
        return window.pageXOffset || (document.scrollingElement ? document.scrollingElement.scrollLeft : 0) || 0;
    }

    function columnOfRect(rect) {
        return Math.max(0, Math.floor((rect.left + scrollX() + 1) / pageWidth()));
    }

    function isSkipped(node) {
        for (var el = node.parentNode; el && el.nodeType === 1; el = el.parentNode) {
            if (SKIPPED[el.nodeName.toUpperCase()]) {
                return true;
            }
        }
        return false;
    }

    function isBlock(el) {
        if (!blockCache) {
            blockCache = typeof WeakMap !== 'undefined' ? new WeakMap() : null;
        }
        if (blockCache && blockCache.has(el)) {
            return blockCache.get(el);
        }
        var display = window.getComputedStyle ? window.getComputedStyle(el).display : 'block';
        var block = !display || display.indexOf('inline') !== 0;
        if (blockCache) {
            blockCache.set(el, block);
        }
        return block;
    }

    function blockOf(node) {
        for (var el = node.parentNode; el && el.nodeType === 1; el = el.parentNode) {
            if (isBlock(el)) {
                return el;
            }
        }
        return document.body;
    }

    /*
     * The document's text: its text nodes in order, with a line break where the block changes.
     * starts[i] is the offset of nodes[i] in text.
     */
    function buildTextIndex() {
        var result = {text: '', nodes: [], starts: []};
        if (!document.body) {
            return result;
        }
        var walker = document.createTreeWalker(document.body, NodeFilter.SHOW_TEXT, null, false);
        var lastBlock = null;
        var node;
        var parts = [];
        var length = 0;
        while ((node = walker.nextNode())) {
            if (!node.nodeValue || isSkipped(node)) {
                continue;
            }
            var block = blockOf(node);
            if (lastBlock !== null && block !== lastBlock) {
                parts.push('\n');
                length += 1;
            }
            lastBlock = block;
            result.nodes.push(node);
            result.starts.push(length);
            parts.push(node.nodeValue);
            length += node.nodeValue.length;
        }
        result.text = parts.join('');
        return result;
    }

    /* Text lower-cased with every run of white space made one space, with the raw offsets. */
    function normalize(text) {
        var out = [];
        var map = [];
        var lastSpace = false;
        for (var i = 0; i < text.length; i++) {
            var c = text.charAt(i);
            if (/\s/.test(c)) {
                if (lastSpace) {
                    continue;
                }
                lastSpace = true;
                out.push(' ');
            } else {
                lastSpace = false;
                out.push(c.toLowerCase());
            }
            map.push(i);
        }
        map.push(text.length);
        return {text: out.join(''), map: map};
    }

    function normalizeNeedle(text) {
        return String(text || '').replace(/\s+/g, ' ').trim().toLowerCase();
    }

    /* Every occurrence of the text as raw [start, end) offsets of the index. */
    function findOccurrences(index, text) {
        var needle = normalizeNeedle(text);
        var found = [];
        if (!needle) {
            return found;
        }
        var norm = normalize(index.text);
        var from = 0;
        var at;
        while ((at = norm.text.indexOf(needle, from)) !== -1) {
            found.push({start: norm.map[at], end: norm.map[at + needle.length - 1] + 1});
            from = at + 1;
        }
        return found;
    }

    function nodeIndexAt(index, offset) {
        var low = 0;
        var high = index.starts.length - 1;
        var best = 0;
        while (low <= high) {
            var mid = (low + high) >> 1;
            if (index.starts[mid] <= offset) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }
        return best;
    }

    function positionAt(index, offset) {
        if (!index.nodes.length) {
            return null;
        }
        var i = nodeIndexAt(index, offset);
        var node = index.nodes[i];
        var local = offset - index.starts[i];
        if (local > node.nodeValue.length) {
            // The offset falls on an inserted line break: the next node's start.
            if (i + 1 < index.nodes.length) {
                return {node: index.nodes[i + 1], offset: 0};
            }
            local = node.nodeValue.length;
        }
        return {node: node, offset: Math.max(0, local)};
    }

    function columnOfOffset(index, offset) {
        var position = positionAt(index, offset);
        if (!position) {
            return 0;
        }
        var range = document.createRange();
        range.setStart(position.node, position.offset);
        range.setEnd(position.node, Math.min(position.node.nodeValue.length, position.offset + 1));
        var rects = range.getClientRects();
        if (rects.length) {
            return columnOfRect(rects[0]);
        }
        var parent = position.node.parentNode;
        return parent && parent.getBoundingClientRect ? columnOfRect(parent.getBoundingClientRect()) : 0;
    }

    /* Wraps the raw range [start, end) in spans of the class; returns the spans. */
    function wrap(index, start, end, className, attributes) {
        var spans = [];
        var first = nodeIndexAt(index, start);
        var pieces = [];
        for (var i = first; i < index.nodes.length && index.starts[i] < end; i++) {
            var node = index.nodes[i];
            var nodeStart = index.starts[i];
            var from = Math.max(0, start - nodeStart);
            var to = Math.min(node.nodeValue.length, end - nodeStart);
            if (to > from) {
                pieces.push({node: node, from: from, to: to});
            }
        }
        // From the last piece backwards, so splitting a node does not move the pieces before it.
        for (var p = pieces.length - 1; p >= 0; p--) {
            var piece = pieces[p];
            var target = piece.node;
            if (piece.to < target.nodeValue.length) {
                target.splitText(piece.to);
            }
            if (piece.from > 0) {
                target = target.splitText(piece.from);
            }
            var span = document.createElement('span');
            span.className = className;
            for (var name in attributes) {
                if (attributes.hasOwnProperty(name)) {
                    span.setAttribute(name, attributes[name]);
                }
            }
            target.parentNode.insertBefore(span, target);
            span.appendChild(target);
            spans.unshift(span);
        }
        return spans;
    }

    function unwrap(className) {
        var spans = document.querySelectorAll('span.' + className);
        for (var i = 0; i < spans.length; i++) {
            var span = spans[i];
            var parent = span.parentNode;
            while (span.firstChild) {
                parent.insertBefore(span.firstChild, span);
            }
            parent.removeChild(span);
            parent.normalize();
        }
    }

    /* Text of every column (page) of the document. */
    function pageTexts(count) {
        var texts = [];
        for (var i = 0; i < count; i++) {
            texts.push('');
        }
        var index = buildTextIndex();
        var lastBlock = [];
        for (var n = 0; n < index.nodes.length; n++) {
            var node = index.nodes[n];
            var value = node.nodeValue;
            if (!value.replace(/\s+/g, '')) {
                continue;
            }
            var block = blockOf(node);
            var range = document.createRange();
            range.selectNodeContents(node);
            var rects = range.getClientRects();
            if (!rects.length) {
                continue;
            }
            var firstColumn = columnOfRect(rects[0]);
            var lastColumn = columnOfRect(rects[rects.length - 1]);
            if (firstColumn === lastColumn) {
                appendText(texts, lastBlock, Math.min(firstColumn, count - 1), block, value);
            } else {
                // A node running over several columns is cut at its words.
                var words = value.split(/(\s+)/);
                var offset = 0;
                for (var w = 0; w < words.length; w++) {
                    var word = words[w];
                    var column = firstColumn;
                    if (word.length) {
                        var wordRange = document.createRange();
                        wordRange.setStart(node, offset);
                        wordRange.setEnd(node, offset + 1);
                        var wordRects = wordRange.getClientRects();
                        if (wordRects.length) {
                            column = columnOfRect(wordRects[0]);
                        }
                    }
                    appendText(texts, lastBlock, Math.min(column, count - 1), block, word);
                    offset += word.length;
                }
            }
        }
        return texts;
    }

    function appendText(texts, lastBlock, column, block, value) {
        if (column < 0) {
            return;
        }
        if (lastBlock[column] && lastBlock[column] !== block) {
            texts[column] += '\n';
        }
        lastBlock[column] = block;
        texts[column] += value;
    }

    function currentColumn() {
        return Math.round(scrollX() / pageWidth());
    }

    function isMediaPlaying() {
        var media = document.querySelectorAll('audio, video');
        for (var i = 0; i < media.length; i++) {
            if (!media[i].paused) {
                return true;
            }
        }
        return false;
    }

    function mediaSource(el) {
        if (el.currentSrc) {
            return el.currentSrc;
        }
        if (el.src) {
            return el.src;
        }
        var source = el.querySelector('source');
        return source ? source.src : '';
    }

    /* Audio and video are not played in the page: a tap opens them in the reader's players. */
    function prepareMedia() {
        var media = document.querySelectorAll('audio, video');
        for (var i = 0; i < media.length; i++) {
            (function (el) {
                el.autoplay = false;
                el.removeAttribute('autoplay');
                el.addEventListener('click', function (event) {
                    event.preventDefault();
                    el.pause();
                    var out = bridge();
                    if (!out) {
                        return;
                    }
                    if (el.nodeName.toLowerCase() === 'video') {
                        out.playVideo(mediaSource(el));
                    } else {
                        out.playAudio(mediaSource(el));
                    }
                });
            })(media[i]);
        }
    }

    function onSelectionChange() {
        var out = bridge();
        if (out) {
            var selection = window.getSelection();
            out.onGetSelectionSize(selection ? selection.toString().length : 0);
        }
    }

    return {
        bridge: bridge,
        pageWidth: pageWidth,
        buildTextIndex: buildTextIndex,
        findOccurrences: findOccurrences,
        columnOfOffset: columnOfOffset,
        nodeIndexAt: nodeIndexAt,
        wrap: wrap,
        unwrap: unwrap,
        pageTexts: pageTexts,
        currentColumn: currentColumn,
        isMediaPlaying: isMediaPlaying,
        prepareMedia: prepareMedia,
        onSelectionChange: onSelectionChange
    };
})();

/* Marks every match of the query (search) and reports how many there are. */
function getSearchIndexes(query) {
    var out = EpubReader.bridge();
    if (typeof jQuery === 'undefined' || !jQuery.fn.mark) {
        if (out) {
            out.getSearchResult(0);
        }
        return;
    }
    var body = jQuery(document.body);
    body.unmark({
        className: 'epub-search-mark',
        done: function () {
            body.mark(query, {
                className: 'epub-search-mark',
                separateWordSearch: false,
                acrossElements: true,
                diacritics: true,
                exclude: ['script', 'style'],
                done: function (count) {
                    if (out) {
                        out.getSearchResult(count);
                    }
                }
            });
        }
    });
}

/* Text of one column, sent to onGetVisibleText. */
function getAllTextInColumn(column) {
    var count = getPageCount();
    var texts = EpubReader.pageTexts(count);
    var out = EpubReader.bridge();
    if (out) {
        out.onGetVisibleText(column >= 0 && column < texts.length ? texts[column] : '');
    }
}

/* Highlights the first occurrence of a note's text in the given colour. */
function highlightAnnotation(id, text, color) {
    var index = EpubReader.buildTextIndex();
    var found = EpubReader.findOccurrences(index, text);
    if (!found.length) {
        return;
    }
    var spans = EpubReader.wrap(index, found[0].start, found[0].end, 'epub-annotation-mark',
        {'data-annotation-id': String(id), 'style': 'background-color: ' + color + ';'});
    bindAnnotation(spans, id);
}

/* Highlights the notes of this document: each note marks the titleIndex-th occurrence of its text. */
function highlightAnnotationList(json) {
    var annotations;
    try {
        annotations = JSON.parse(json);
    } catch (e) {
        return;
    }
    EpubReader.unwrap('epub-annotation-mark');
    for (var i = 0; i < annotations.length; i++) {
        var annotation = annotations[i];
        var index = EpubReader.buildTextIndex();
        var found = EpubReader.findOccurrences(index, annotation.title);
        if (!found.length) {
            continue;
        }
        var occurrence = found[Math.min(Math.max(0, annotation.titleIndex || 0), found.length - 1)];
        var spans = EpubReader.wrap(index, occurrence.start, occurrence.end, 'epub-annotation-mark',
            {'data-annotation-id': String(annotation.id)});
        bindAnnotation(spans, annotation.id);
    }
}

function bindAnnotation(spans, id) {
    for (var i = 0; i < spans.length; i++) {
        spans[i].addEventListener('click', function (event) {
            event.preventDefault();
            event.stopPropagation();
            var out = EpubReader.bridge();
            if (out) {
                out.onAnnotationClick(id);
            }
        });
    }
}

/*
 * Highlights the text being read aloud: the occurrences-th occurrence of it on the column on
 * screen (the speech service counts earlier paragraphs of the page holding the same text).
 */
function highlightWholeText(text, occurrences, startIndex, endIndex) {
    EpubReader.unwrap('epub-tts-mark');
    var index = EpubReader.buildTextIndex();
    var found = EpubReader.findOccurrences(index, text);
    if (!found.length) {
        return;
    }
    var column = EpubReader.currentColumn();
    var onColumn = [];
    for (var i = 0; i < found.length; i++) {
        if (EpubReader.columnOfOffset(index, found[i].start) === column) {
            onColumn.push(found[i]);
        }
    }
    var candidates = onColumn.length ? onColumn : found;
    var chosen = candidates[Math.min(Math.max(0, occurrences || 0), candidates.length - 1)];
    EpubReader.wrap(index, chosen.start, chosen.end, 'epub-tts-mark', {});
}

/* Sends the selected text to onSelectionText (copy). */
function setSelectionText() {
    var selection = window.getSelection();
    var out = EpubReader.bridge();
    if (out) {
        out.onSelectionText(selection ? selection.toString() : '', EpubReader.isMediaPlaying());
    }
}

/*
 * Sends the selected text with the number of earlier occurrences of the same text in the
 * document (as text) to onGetTextWithIndex, so a note can find it again.
 */
function getHighlightTextWithIndex() {
    var selection = window.getSelection();
    var out = EpubReader.bridge();
    if (!selection || !selection.rangeCount || !out) {
        return;
    }
    var text = selection.toString();
    if (!text.replace(/\s+/g, '')) {
        return;
    }
    var range = selection.getRangeAt(0);
    var index = EpubReader.buildTextIndex();
    var selectionStart = 0;
    if (range.startContainer.nodeType === 3) {
        var position = index.nodes.indexOf(range.startContainer);
        if (position >= 0) {
            selectionStart = index.starts[position] + range.startOffset;
        }
    } else {
        var child = range.startContainer.childNodes[range.startOffset] || range.startContainer;
        for (var n = 0; n < index.nodes.length; n++) {
            if (child === index.nodes[n] || (child.contains && child.contains(index.nodes[n]))) {
                selectionStart = index.starts[n];
                break;
            }
        }
    }
    var found = EpubReader.findOccurrences(index, text);
    var occurrence = 0;
    for (var i = 0; i < found.length; i++) {
        if (found[i].start <= selectionStart) {
            occurrence = i;
        }
    }
    out.onGetTextWithIndex(text, String(occurrence), EpubReader.currentColumn(), false);
}

/* Removes the read-aloud and search highlights; notes stay. */
function removeAllHighlights() {
    EpubReader.unwrap('epub-tts-mark');
    if (typeof jQuery !== 'undefined' && jQuery.fn.unmark) {
        jQuery(document.body).unmark({className: 'epub-search-mark'});
    }
}

/* Keeps every picture within one page. */
function fixImageHeight() {
    var images = document.querySelectorAll('img, svg, video');
    var maxHeight = Math.floor(window.innerHeight * 0.95);
    for (var i = 0; i < images.length; i++) {
        images[i].style.maxWidth = '100%';
        images[i].style.maxHeight = maxHeight + 'px';
        images[i].style.objectFit = 'contain';
    }
}

/* Page count and page texts of the document for the given page, sent to getContentWidth. */
function getPageWidth(page, isFixedLayout) {
    getAllPagesInfo(page);
}

/* Reports the number of pages of the document and the text of each to getContentWidth. */
function getAllPagesInfo(currentPage) {
    fixImageHeight();
    var count = getPageCount();
    var texts = EpubReader.pageTexts(count);
    var out = EpubReader.bridge();
    if (out) {
        out.getContentWidth(String(count), currentPage, texts);
    }
}

document.addEventListener('selectionchange', EpubReader.onSelectionChange);
document.addEventListener('DOMContentLoaded', EpubReader.prepareMedia);

/* A fixed-layout document is one page. */
function getPageCount() {
    return 1;
}

function scrollToPage(page) {
    var out = EpubReader.bridge();
    if (out) {
        out.setCurrentPage(0);
        out.onPageScroll();
    }
}

/* Scales the page to fit the window, centres it and shows it (the body starts hidden). */
function fitFixedPage() {
    var body = document.body;
    if (!body) {
        return;
    }
    var width = Math.max(body.scrollWidth, document.documentElement.scrollWidth, 1);
    var height = Math.max(body.scrollHeight, document.documentElement.scrollHeight, 1);
    var scale = Math.min(window.innerWidth / width, window.innerHeight / height, 1);
    body.style.transformOrigin = '0 0';
    body.style.webkitTransformOrigin = '0 0';
    body.style.transform = 'scale(' + scale + ')';
    body.style.webkitTransform = 'scale(' + scale + ')';
    body.style.marginLeft = Math.max(0, (window.innerWidth - width * scale) / 2) + 'px';
    body.style.visibility = 'visible';
    document.documentElement.style.overflow = 'hidden';
}

window.addEventListener('load', function () {
    fitFixedPage();
    var out = EpubReader.bridge();
    if (out) {
        out.onLoad();
    }
});
