/* The node editors of the flow designer: each edits one element (node or line) of the definition JSON
   that designFlow holds, opened from it with ?elementId=. A field's name is its path in the element,
   e.g. "content.dealUsers.dealIdFromOrganization" or "content.formData.0.fieldRightId". */
var nodeEdit = {
    element: null,

    get: function (o, path) {
        return path.split('.').reduce(function (v, k) { return v == null ? undefined : v[k]; }, o);
    },

    set: function (o, path, value) {
        var keys = path.split('.');
        keys.slice(0, -1).forEach(function (k, i) {
            if (o[k] == null) { o[k] = /^\d+$/.test(keys[i + 1]) ? [] : {}; }
            o = o[k];
        });
        o[keys[keys.length - 1]] = value;
    },

    /* Listeners ("eventData") as lines "EventType,EventImplement". */
    listenersToText: function (list) {
        return (list || []).map(function (e) { return e.EventType + ',' + e.EventImplement; }).join('\n');
    },

    textToListeners: function (text) {
        return text.split('\n').filter(function (l) { return l.trim(); }).map(function (l, i) {
            var p = l.split(',');
            return {EventId: 'event' + (i + 1), EventName: p[1].trim(), EventType: p[0].trim(), EventImplement: p[1].trim()};
        });
    },

    /* Fills the form from the element that designFlow (window.opener) holds. */
    load: function (form) {
        var id = new URLSearchParams(location.search).get('elementId');
        nodeEdit.element = window.opener && window.opener.designElement(id);
        if (!nodeEdit.element) { document.getElementById('message').textContent = '请从流程设计页打开'; return; }
        Array.prototype.forEach.call(form.elements, function (e) {
            if (!e.name) { return; }
            var v = nodeEdit.get(nodeEdit.element, e.name);
            if (e.name === 'content.eventData') { e.value = nodeEdit.listenersToText(v); }
            else if (e.type === 'checkbox') { e.checked = String(v) === e.value; }
            else if (v != null) { e.value = v; }
        });
    },

    /* Writes the form back into the element, hands it to designFlow and closes. */
    save: function (form) {
        var values = wcp.values(form);
        Object.keys(values).forEach(function (name) {
            var v = values[name];
            nodeEdit.set(nodeEdit.element, name, name === 'content.eventData' ? nodeEdit.textToListeners(v) : v);
        });
        window.opener.designUpdated();
        window.close();
    }
};
