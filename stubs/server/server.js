// Stand-in for the app's backends, on one loopback port: the ad-config server (ApiManager), the web-ads
// JSON, the video list, the old trending-app config, the WebRTC call backend (ICE/matchmaking, call API
// block/report/leave), the Agora channel API, and the socket.io signalling server (SignallingClient).
// Answers are built from the request and the files in data/ (read on every request; STUB_DATA_DIR picks
// another folder). In the data, {BASE} stands for http://<host>:<port> and {HOST} for the host.
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const HOST = process.env.STUB_SERVER_HOST || '127.0.0.1';
const PORT = parseInt(process.env.STUB_SERVER_PORT || '18080', 10);
const DATA_DIR = process.env.STUB_DATA_DIR || path.join(__dirname, 'data');
const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.mp4': 'video/mp4', '.html': 'text/html; charset=utf-8' };

let base = '';
// Matchmaking and call records, kept while the server runs.
const state = {
    waiting: { webrtc: [], agora: [] },
    channels: {},
    blocks: [],
    reports: [],
    leaves: [],
    nextUserId: 1
};

function readData(name) {
    const text = fs.readFileSync(path.join(DATA_DIR, name), 'utf8');
    return JSON.parse(text.split('{BASE}').join(base).split('{HOST}').join(HOST));
}

function fill(template, values) {
    return String(template).replace(/\{(\w+)\}/g, (m, key) => (key in values ? values[key] : m));
}

// The ad-config request carries raw Base64 values ('+', '/', '='): keep them exactly as sent.
function rawQuery(query) {
    const out = {};
    for (const part of query.split('&')) {
        const i = part.indexOf('=');
        if (i > 0) out[part.slice(0, i)] = part.slice(i + 1);
    }
    return out;
}

// A '+' sent unescaped arrives as a space after query decoding; Base64 has no spaces.
function fromBase64(value) {
    return Buffer.from((value || '').replace(/ /g, '+'), 'base64').toString('utf8');
}

function send(res, status, body, type) {
    const text = typeof body === 'string' ? body : JSON.stringify(body);
    res.writeHead(status, { 'Content-Type': type || 'application/json; charset=utf-8' });
    res.end(text);
}

function requireParams(params, names) {
    const missing = names.filter((n) => !params[n]);
    return missing.length ? { error: 'missing parameter(s): ' + missing.join(', ') } : null;
}

function isBlocked(a, b) {
    return state.blocks.some((x) => (x.by === a && x.other === b) || (x.by === b && x.other === a));
}

// Puts a caller into a waiting channel of the same kind that nobody it blocked (or was blocked by)
// created and that still has room; otherwise opens a new waiting channel for it.
function pair(kind, userId, roomSize) {
    const limit = Date.now() - readData('calls.json').waitSeconds * 1000;
    const list = state.waiting[kind] = state.waiting[kind].filter((ch) => ch.created >= limit);
    const i = list.findIndex((ch) => !isBlocked(ch.members[0], userId) && roomSize(ch.name) <= 1);
    if (i >= 0) {
        const ch = list.splice(i, 1)[0];
        ch.members.push(userId);
        return { channel: ch, joined: true };
    }
    const ch = { name: kind + '-' + crypto.randomBytes(6).toString('hex'), kind, members: [userId], created: Date.now() };
    state.channels[ch.name] = ch;
    list.push(ch);
    return { channel: ch, joined: false };
}

function dropWaiting(name) {
    const ch = state.channels[name];
    if (ch) state.waiting[ch.kind] = state.waiting[ch.kind].filter((w) => w.name !== name);
}

// block/report/leave of both call variants; answers {"Message": ...} built from the data's texts.
function callApi(params) {
    const messages = readData('calls.json').messages;
    const method = params.method;
    const channel = params.channel || '';
    if (method === 'leave') {
        dropWaiting(channel);
        state.leaves.push({ channel });
        return { status: 200, body: { Message: fill(messages.leave, { channel }) } };
    }
    if (method === 'block' || method === 'report') {
        const by = params.unique_id || '';
        const reason = params.reason || '';
        if (!by) return { status: 400, body: { error: 'missing parameter(s): unique_id' } };
        if (method === 'block') {
            const members = state.channels[channel] ? state.channels[channel].members : [];
            const others = members.filter((m) => m !== by);
            const other = others.length ? others[0] : (members.length > 1 ? by : null);
            state.blocks.push({ by, other, channel, reason });
        } else {
            state.reports.push({ by, channel, reason });
        }
        return { status: 200, body: { Message: fill(messages[method], { reason, channel }) } };
    }
    return { status: 400, body: { error: 'unknown method: ' + (method || '') } };
}

function iceAnswer(params, io) {
    const missing = requireParams(params, ['unique_id', 'bundle_id', 'app_version']);
    if (missing) return { status: 400, body: missing };
    const userId = fromBase64(params.unique_id);
    const rooms = io.of('/').adapter.rooms;
    const match = pair('webrtc', userId, (name) => (rooms.get(name) ? rooms.get(name).size : 0));
    const answer = {
        channel: match.channel.name,
        connectionInfo: base,
        iceServers: readData('calls.json').iceServers
    };
    return { status: 200, body: Buffer.from(JSON.stringify(answer), 'utf8').toString('base64'), type: 'text/plain; charset=utf-8' };
}

function agoraConfig(params) {
    const missing = requireParams(params, ['unique_id', 'bundle_id', 'app_version']);
    if (missing) return { status: 400, body: missing };
    const agora = readData('calls.json').agora;
    const userId = params.unique_id;
    const count = new Set(state.blocks.filter((b) => b.other === userId).map((b) => b.by)).size;
    if (count >= agora.refuseAfterBlocks) {
        const r = agora.refusal;
        return { status: 200, body: { success: '0', Message: fill(r.Message, { count }), Title: r.Title, BtnTitle: r.BtnTitle, BtnUrl: r.BtnUrl } };
    }
    const match = pair('agora', userId, () => 0);
    const ch = match.channel;
    const id = String(state.nextUserId++);
    const token = crypto.createHash('sha256').update(agora.appId + ':' + ch.name + ':' + userId).digest('hex');
    return {
        status: 200,
        body: {
            success: '1', app_id: agora.appId, ID: id, channel_name: ch.name,
            is_requested: '1', is_connected: match.joined ? '1' : '0', token
        }
    };
}

function serveFile(res, name) {
    const file = path.join(DATA_DIR, 'files', path.basename(name));
    if (!fs.existsSync(file)) return send(res, 404, { error: 'no such file: ' + name });
    res.writeHead(200, { 'Content-Type': TYPES[path.extname(file)] || 'application/octet-stream' });
    fs.createReadStream(file).pipe(res);
}

function handle(req, res, body, io) {
    const url = new URL(req.url, base);
    const query = req.url.includes('?') ? req.url.slice(req.url.indexOf('?') + 1) : '';
    const params = Object.fromEntries(new URLSearchParams(query));
    if (req.method === 'POST') Object.assign(params, Object.fromEntries(new URLSearchParams(body)));
    const p = url.pathname;
    let out;

    if (p === '/api/adconfig') {
        const missing = requireParams(rawQuery(query), ['package', 'device_id', 'app_version']);
        out = missing ? { status: 400, body: missing } : { status: 200, body: { Flags: readData('adconfig.json').Flags } };
    } else if (p === '/api/webads') {
        const d = readData('webads.json');
        out = { status: 200, body: { banner: d.banner, Native: d.Native } };
    } else if (p === '/api/videos') {
        out = { status: 200, body: { list: readData('videos.json').list } };
    } else if (p === '/api/trending') {
        const missing = requireParams(params, ['package', 'device_id']);
        const d = readData('trending.json');
        out = missing ? { status: 400, body: missing } : { status: 200, body: { Flags: d.Flags, Popup_Ads: d.Popup_Ads, Trending_Apps: d.Trending_Apps } };
    } else if (p.startsWith('/files/')) {
        return serveFile(res, decodeURIComponent(p.slice('/files/'.length)));
    } else if (p === '/call/ice') {
        out = iceAnswer(params, io);
    } else if (p.startsWith('/call/')) {
        out = callApi(params);
    } else if (p === '/agora/config') {
        out = agoraConfig(params);
    } else if (p === '/agora/leave') {
        out = callApi(Object.assign({}, params, { method: 'leave' }));
    } else if (p === '/agora/block') {
        out = callApi(Object.assign({}, params, { method: 'block' }));
    } else if (p === '/agora/') {
        out = callApi(params);
    } else if (p === '/stub/state') {
        out = { status: 200, body: state };
    } else {
        out = { status: 404, body: { error: 'no such endpoint: ' + p } };
    }
    send(res, out.status, out.body, out.type);
    console.log(req.method + ' ' + req.url + ' -> ' + out.status);
}

// socket.io takes the requests under /socket.io/ and passes the others to this handler.
const server = http.createServer((req, res) => {
    let body = '';
    req.on('data', (chunk) => { body += chunk; });
    req.on('end', () => {
        try {
            handle(req, res, body, io);
        } catch (e) {
            console.error(e);
            send(res, 500, { error: String(e.message || e) });
        }
    });
});
const io = new Server(server);

// Signalling relay: two clients per room; messages and hang-ups go only to the other client of the
// sender's room.
io.on('connection', (socket) => {
    const leave = () => {
        const room = socket.data.room;
        if (!room) return;
        socket.data.room = null;
        socket.to(room).emit('bye', room);
        socket.leave(room);
        dropWaiting(room);
    };
    socket.on('create or join', (room) => {
        const members = io.of('/').adapter.rooms.get(room);
        const size = members ? members.size : 0;
        if (size === 0) {
            socket.join(room);
            socket.data.room = room;
            socket.emit('created', room, socket.id);
        } else if (size === 1) {
            socket.to(room).emit('join', room);
            socket.join(room);
            socket.data.room = room;
            socket.emit('joined', room, socket.id);
        } else {
            socket.emit('full', room);
        }
    });
    socket.on('message', (message) => {
        if (socket.data.room) socket.to(socket.data.room).emit('message', message);
    });
    socket.on('bye', leave);
    socket.on('disconnecting', leave);
});

server.listen(PORT, HOST, () => {
    const port = server.address().port;
    base = 'http://' + HOST + ':' + port;
    console.log('stub server listening on ' + port);
});

function stop() {
    io.close(() => process.exit(0));
    server.closeAllConnections();
    setTimeout(() => process.exit(0), 2000).unref();
}
process.on('SIGTERM', stop);
process.on('SIGINT', stop);
