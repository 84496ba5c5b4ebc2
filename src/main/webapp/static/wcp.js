/* The few helpers the pages share: calls to the controllers' JSON handlers, a paged table, a form's values. */
var wcp = {
    ctx: document.currentScript.getAttribute('data-ctx') || '',

    /* POST with form parameters (the handlers that bind plain parameters or a PagedSortedAndFilteredInputDto). */
    post: function (url, params) {
        return wcp.send(url, 'application/x-www-form-urlencoded', new URLSearchParams(params || {}));
    },

    /* POST with a JSON body (the handlers with @RequestBody). */
    postJson: function (url, body) {
        return wcp.send(url, 'application/json', JSON.stringify(body));
    },

    send: function (url, type, body) {
        return fetch(wcp.ctx + url, {method: 'POST', body: body,
            headers: {'Content-Type': type, 'X-Requested-With': 'XMLHttpRequest'}})
            .then(function (r) { return r.json(); });
    },

    /* Shows an AjaxResponse in the page's #message and hands it on. */
    show: function (d, done) {
        document.getElementById('message').textContent = d.success === false
            ? (d.error ? d.error.message : '操作失败') : (done || '操作成功');
        return d;
    },

    /* A form's fields as an object; an unchecked checkbox gives its data-off value when it has one. */
    values: function (form) {
        var o = {};
        Array.prototype.forEach.call(form.elements, function (e) {
            if (!e.name) { return; }
            if (e.type === 'checkbox') { if (e.checked) { o[e.name] = e.value; } else if (e.dataset.off !== undefined) { o[e.name] = e.dataset.off; } }
            else if (e.type !== 'radio' || e.checked) { o[e.name] = e.value; }
        });
        return o;
    },

    /* ids above 2^53 come as JSON numbers from the Jackson answers: read them as strings */
    parseIds: function (text) {
        return JSON.parse(text.replace(/([:\[,]\s*)(-?\d{16,})/g, '$1"$2"'));
    },

    esc: function (v) {
        return v == null ? '' : String(v).replace(/[&<>"']/g, function (c) { return '&#' + c.charCodeAt(0) + ';'; });
    },

    /* A paged table filled from a handler answering {total, rows} (or a plain list): columns are
       {field, title, render(row)}; idField names the value of each row's checkbox; params.rows sets the page size (20). */
    grid: function (tableId, url, idField, columns, params) {
        var table = document.getElementById(tableId);
        var g = {page: 1, rows: params && params.rows || 20, total: 0, params: params || {}};
        var pager = document.createElement('p');
        table.parentNode.insertBefore(pager, table.nextSibling);
        g.load = function (extra) {
            if (extra) { Object.assign(g.params, extra); g.page = 1; }
            return wcp.post(url, Object.assign({page: g.page, rows: g.rows}, g.params)).then(function (d) {
                /* a refused query (an illegal keyword, a rejected condition) shows the handler's message */
                if (d && d.success === false && document.getElementById('message')) { wcp.show(d); }
                var list = Array.isArray(d) ? d : (d.rows || []);
                g.total = Array.isArray(d) ? list.length : d.total;
                var h = '<thead><tr><th></th>' + columns.map(function (c) { return '<th>' + c.title + '</th>'; }).join('') + '</tr></thead><tbody>';
                list.forEach(function (row) {
                    h += '<tr><td><input type="checkbox" value="' + wcp.esc(row[idField]) + '"></td>' + columns.map(function (c) {
                        return '<td>' + (c.render ? c.render(row) : wcp.esc(row[c.field])) + '</td>';
                    }).join('') + '</tr>';
                });
                table.innerHTML = h + '</tbody>';
                pager.innerHTML = '共 ' + g.total + ' 条，第 ' + g.page + ' 页 ';
                if (g.page > 1) { pager.appendChild(wcp.link('上一页', function () { g.page--; g.load(); })); }
                if (g.page * g.rows < g.total) { pager.appendChild(wcp.link('下一页', function () { g.page++; g.load(); })); }
                return d;
            });
        };
        g.selected = function () {
            return Array.prototype.map.call(table.querySelectorAll('tbody input:checked'), function (e) { return e.value; });
        };
        g.load();
        return g;
    },

    link: function (text, onclick) {
        var a = document.createElement('a');
        a.href = 'javascript:void(0)';
        a.textContent = ' ' + text + ' ';
        a.onclick = onclick;
        return a;
    },

    /* Nested lists from the tree handlers' nodes ({id, text, children}); label(node) gives each item's HTML. */
    tree: function (elementId, nodes, label) {
        var html = function (list) {
            return '<ul>' + (list || []).map(function (n) {
                return '<li>' + label(n) + (n.children && n.children.length ? html(n.children) : '') + '</li>';
            }).join('') + '</ul>';
        };
        document.getElementById(elementId).innerHTML = html(nodes);
    },

    /* Opens a picker page (selectUser, selectDept, ...) in a new window; its choice comes back to done(items). */
    pick: function (url, done) {
        window.wcpPicked = done;
        window.open(wcp.ctx + url, 'wcpPicker', 'width=800,height=600');
    },

    /* The checked boxes inside an element as [{id, text}]: text is the box's data-text, or else its row's first column. */
    chosen: function (elementId) {
        return Array.prototype.map.call(document.querySelectorAll('#' + elementId + ' input:checked'), function (e) {
            return {id: e.value, text: e.dataset.text || e.closest('tr').cells[1].textContent};
        });
    },

    /* In a picker page: hands the chosen items ([{id, text}]) to the page that opened it and closes. */
    picked: function (items) {
        if (window.opener && window.opener.wcpPicked) { window.opener.wcpPicked(items); }
        window.close();
    }
};
