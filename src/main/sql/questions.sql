-- The content database that supportClasses/DatabaseHelper opens as assets/databases/questions.sqlite.
-- build/aapt.py runs this file through sqlite3 into the build folder's generated assets.
--
-- Text columns are NOT NULL DEFAULT '': the code wraps columns in IFNULL(x, 0) and counts "0" as
-- filled, and it calls String methods on values it reads without null checks.
-- Column names keep the spelling the code reads them by (Cursor.getColumnIndex is case-sensitive).
--
-- Ids. Sets: career (2) + level (2) + set number (2), e.g. GEBL01; GameModel.compareTo reads the
-- level and set at characters 2-5. Lesson questions: set + "QE" + S (static) or A (adaptive) + NN.
-- The adaptive question NN stands in for a wrong answer to static question NN, so each static
-- question has one. Placement: PTBL01, PTEL01, PTPL01 (four questions a level) and PTGQ01
-- (four closing questions; the third is the name question).
-- Modules: <set>FL.. flash cards, <set>HT.. hot seat, <set>CO.. conversation tree,
-- <set>CM.. comprehension, <set>ME.. memorization, <set>IT.. interview flip, <set>RE.. recording.

CREATE TABLE questions (
    QID TEXT NOT NULL,
    KEYWORD TEXT NOT NULL DEFAULT '',
    QUESTION TEXT NOT NULL DEFAULT '',
    PREF TEXT NOT NULL DEFAULT '',          -- question type; QuestionsModel reads it as column 3
    IMG_TAG TEXT NOT NULL DEFAULT '',       -- '#'-separated image names in app_images/images.zip
    GRAMMAR_PART1 TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART1_WO1 TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART1_WO2 TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART2 TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART2_WO1 TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART2_WO2 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1_O1_WO1 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1_O1_WO2 TEXT NOT NULL DEFAULT '',
    GRAMMAR_CLAS1 TEXT NOT NULL DEFAULT '',
    GRAMMAR_CLAS2 TEXT NOT NULL DEFAULT '',
    G1_WO1_EXP TEXT NOT NULL DEFAULT '',
    G1_WO1_EXP_hi TEXT NOT NULL DEFAULT '',
    G1_WO2_EXP TEXT NOT NULL DEFAULT '',
    G1_WO2_EXP_hi TEXT NOT NULL DEFAULT '',
    G1_EXP TEXT NOT NULL DEFAULT '',
    G1_EXP_hi TEXT NOT NULL DEFAULT '',
    G2_WO1_EXP TEXT NOT NULL DEFAULT '',
    G2_WO2_EXP TEXT NOT NULL DEFAULT '',
    G2_EXP TEXT NOT NULL DEFAULT '',
    V_WO1_EXP TEXT NOT NULL DEFAULT '',
    V_WO1_EXP_hi TEXT NOT NULL DEFAULT '',
    V_WO2_EXP TEXT NOT NULL DEFAULT '',
    V_WO2_EXP_hi TEXT NOT NULL DEFAULT '',
    V_EXP TEXT NOT NULL DEFAULT '',
    ADAPTIVE_T2_EXP TEXT NOT NULL DEFAULT '',
    EXPLANATION TEXT NOT NULL DEFAULT '',
    -- the question in the learner's language, one column for each language StoreRetrieveDetails.getLangDB names
    q_eng TEXT NOT NULL DEFAULT '', q_hin TEXT NOT NULL DEFAULT '', q_mal TEXT NOT NULL DEFAULT '',
    q_nep TEXT NOT NULL DEFAULT '', q_mar TEXT NOT NULL DEFAULT '', q_ben TEXT NOT NULL DEFAULT '',
    q_vie TEXT NOT NULL DEFAULT '', q_kor TEXT NOT NULL DEFAULT '', q_ara TEXT NOT NULL DEFAULT '',
    q_jap TEXT NOT NULL DEFAULT '', q_ori TEXT NOT NULL DEFAULT '', q_ass TEXT NOT NULL DEFAULT '',
    q_tha TEXT NOT NULL DEFAULT '', q_sin TEXT NOT NULL DEFAULT '', q_bur TEXT NOT NULL DEFAULT '',
    q_far TEXT NOT NULL DEFAULT '', q_tel TEXT NOT NULL DEFAULT '', q_pun TEXT NOT NULL DEFAULT '',
    q_guj TEXT NOT NULL DEFAULT '', q_kan TEXT NOT NULL DEFAULT '', q_tam TEXT NOT NULL DEFAULT '',
    q_urd TEXT NOT NULL DEFAULT '', q_man TEXT NOT NULL DEFAULT '', q_tag TEXT NOT NULL DEFAULT '',
    q_esp TEXT NOT NULL DEFAULT '', q_rus TEXT NOT NULL DEFAULT '', q_bah TEXT NOT NULL DEFAULT '',
    q_tur TEXT NOT NULL DEFAULT '', q_por TEXT NOT NULL DEFAULT ''
);
CREATE INDEX questions_qid ON questions (QID);

-- Spoken or typed variants accepted in place of a word or two-word phrase (columns 1-3).
CREATE TABLE alternate_words (
    keyword TEXT NOT NULL,
    alternate1 TEXT NOT NULL DEFAULT '',
    alternate2 TEXT NOT NULL DEFAULT '',
    alternate3 TEXT NOT NULL DEFAULT ''
);

-- The words a set teaches, with their translation in the learner's language.
CREATE TABLE wordslearnt (
    Set_id TEXT NOT NULL,
    keyword TEXT NOT NULL,
    word_classification TEXT NOT NULL DEFAULT '',
    pronounciation TEXT NOT NULL DEFAULT '',
    definition TEXT NOT NULL DEFAULT '',
    synonyms TEXT NOT NULL DEFAULT '',
    q_eng TEXT NOT NULL DEFAULT '', q_hin TEXT NOT NULL DEFAULT '', q_mal TEXT NOT NULL DEFAULT '',
    q_nep TEXT NOT NULL DEFAULT '', q_mar TEXT NOT NULL DEFAULT '', q_ben TEXT NOT NULL DEFAULT '',
    q_vie TEXT NOT NULL DEFAULT '', q_kor TEXT NOT NULL DEFAULT '', q_ara TEXT NOT NULL DEFAULT '',
    q_jap TEXT NOT NULL DEFAULT '', q_ori TEXT NOT NULL DEFAULT '', q_ass TEXT NOT NULL DEFAULT '',
    q_tha TEXT NOT NULL DEFAULT '', q_sin TEXT NOT NULL DEFAULT '', q_bur TEXT NOT NULL DEFAULT '',
    q_far TEXT NOT NULL DEFAULT '', q_tel TEXT NOT NULL DEFAULT '', q_pun TEXT NOT NULL DEFAULT '',
    q_guj TEXT NOT NULL DEFAULT '', q_kan TEXT NOT NULL DEFAULT '', q_tam TEXT NOT NULL DEFAULT '',
    q_urd TEXT NOT NULL DEFAULT '', q_man TEXT NOT NULL DEFAULT '', q_tag TEXT NOT NULL DEFAULT '',
    q_esp TEXT NOT NULL DEFAULT '', q_rus TEXT NOT NULL DEFAULT '', q_bah TEXT NOT NULL DEFAULT '',
    q_tur TEXT NOT NULL DEFAULT '', q_por TEXT NOT NULL DEFAULT ''
);

-- One row per set: its activities ('#'-separated module codes) and the texts of each module.
CREATE TABLE architecture (
    set_name TEXT NOT NULL PRIMARY KEY,
    set_title TEXT NOT NULL DEFAULT '',
    activities TEXT NOT NULL DEFAULT '',
    keywords TEXT NOT NULL DEFAULT '',
    set_guide TEXT NOT NULL DEFAULT '',
    set_guide_hi TEXT NOT NULL DEFAULT '',
    set_guide_te TEXT NOT NULL DEFAULT '',
    set_guide_kn TEXT NOT NULL DEFAULT '',
    set_guide_mr TEXT NOT NULL DEFAULT '',
    set_guide_ta TEXT NOT NULL DEFAULT '',
    guide_screen TEXT NOT NULL DEFAULT '',
    guide_screen_hi TEXT NOT NULL DEFAULT '',
    level_video_en TEXT NOT NULL DEFAULT '',  -- a guide video id; empty means no video
    level_video_hi TEXT NOT NULL DEFAULT '',
    level_video_te TEXT NOT NULL DEFAULT '',
    level_video_ta TEXT NOT NULL DEFAULT '',
    lesson_title TEXT NOT NULL DEFAULT '',
    lesson_guide TEXT NOT NULL DEFAULT '',
    lesson_guide_hi TEXT NOT NULL DEFAULT '',
    convo_title TEXT NOT NULL DEFAULT '',
    convo_desc TEXT NOT NULL DEFAULT '',
    convo_guide TEXT NOT NULL DEFAULT '',
    convo_guide_hi TEXT NOT NULL DEFAULT '',
    convo_youAre TEXT NOT NULL DEFAULT '',
    convo_talkingTo TEXT NOT NULL DEFAULT '',
    convo_youre TEXT NOT NULL DEFAULT '',
    convo_youWant TEXT NOT NULL DEFAULT '',
    alternative_convo INTEGER NOT NULL DEFAULT 0,  -- 1: a speaking-only conversation
    comprehension_title TEXT NOT NULL DEFAULT '',
    comprehension_description TEXT NOT NULL DEFAULT '',
    comp_guide TEXT NOT NULL DEFAULT '',
    comp_guide_hi TEXT NOT NULL DEFAULT '',
    hotseat_title TEXT NOT NULL DEFAULT '',
    hotseat_guide TEXT NOT NULL DEFAULT '',
    flashcards_title TEXT NOT NULL DEFAULT '',
    flashcards_guide TEXT NOT NULL DEFAULT '',
    in_me_title TEXT NOT NULL DEFAULT '',
    in_int_int_title TEXT NOT NULL DEFAULT '',
    in_rec_title TEXT NOT NULL DEFAULT ''
);

-- Conversation trees. For a conversation X (a set id + "CO"): X is the first line of the other
-- person, Xb its review note, X1-X3 the learner's answers (1 best, 2 plain, 3 rude; a basic-level
-- "BL" conversation has two, 1 right and 2 wrong). After answer path P the next line is Pa, its
-- review note Pb and the answers P.1-P.3 (e.g. X2a, X2.1, X2.1a).
CREATE TABLE conversations (
    _id TEXT NOT NULL PRIMARY KEY,
    convo_text TEXT NOT NULL DEFAULT ''
);

-- A story row (title, text, type Reading or Listening) followed by its question rows. qn_type T1:
-- pick the word (answer_correct, answer_wrong1-2); T5: true or false ("1"/"0"); TC1: sort the
-- answers "word#1"/"word#2" into the two groups named "group1#group2" by the question; TP1: put
-- the '#'-separated steps of answer_correct in order.
CREATE TABLE comprehensions (
    setId TEXT NOT NULL,
    title TEXT NOT NULL DEFAULT '',
    text TEXT NOT NULL DEFAULT '',
    type TEXT NOT NULL DEFAULT '',
    qn_type TEXT NOT NULL DEFAULT '',
    question TEXT NOT NULL DEFAULT '',
    answer_correct TEXT NOT NULL DEFAULT '',
    answer_wrong1 TEXT NOT NULL DEFAULT '',
    answer_wrong2 TEXT NOT NULL DEFAULT '',
    answer_wrong3 TEXT NOT NULL DEFAULT '',
    answer_wrong4 TEXT NOT NULL DEFAULT '',
    answer_wrong5 TEXT NOT NULL DEFAULT ''
);

-- Hot seat: guess the keyword from up to five clues, then fill it into the question.
CREATE TABLE hotseat (
    Hotseat_QID TEXT NOT NULL,
    Keyword TEXT NOT NULL,
    Definition TEXT NOT NULL DEFAULT '',
    Hint_1 TEXT NOT NULL DEFAULT '',
    Hint_2 TEXT NOT NULL DEFAULT '',
    Hint_3 TEXT NOT NULL DEFAULT '',
    Hint_4 TEXT NOT NULL DEFAULT '',
    Hint_5 TEXT NOT NULL DEFAULT '',
    Question TEXT NOT NULL DEFAULT '',
    Correct_answer TEXT NOT NULL DEFAULT '',
    anw_exp TEXT NOT NULL DEFAULT ''
);

-- Flash cards: Card_type text (Definition on the back) or image (IMG.jpg from images.zip), then a
-- quiz question of type PREF: options VOCAB_PART1 (right) and _O1_WO1/_O1_WO2, or a typed answer;
-- A8/T2 answers are checked against GRAMMAR_PART1.
CREATE TABLE flashcards (
    Flashcards_QID TEXT NOT NULL,
    Card_type TEXT NOT NULL DEFAULT 'text',
    Keyword TEXT NOT NULL,
    Definition TEXT NOT NULL DEFAULT '',
    IMG TEXT NOT NULL DEFAULT '',
    PREF TEXT NOT NULL DEFAULT '',
    Question TEXT NOT NULL DEFAULT '',
    GRAMMAR_PART1 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1_O1_WO1 TEXT NOT NULL DEFAULT '',
    VOCAB_PART1_O1_WO2 TEXT NOT NULL DEFAULT ''
);

-- Interview games, numbered from character 8 of set_id: game text (flip quiz: correct_option or
-- wrong_option, with a review of each), fill (memorization: correct_option is blanked, hint helps)
-- and record (a question to answer aloud).
CREATE TABLE interview_game (
    set_id TEXT NOT NULL,
    game TEXT NOT NULL,
    question TEXT NOT NULL DEFAULT '',
    correct_option TEXT NOT NULL DEFAULT '',
    wrong_option TEXT NOT NULL DEFAULT '',
    correct_review TEXT NOT NULL DEFAULT '',
    wrong_review TEXT NOT NULL DEFAULT '',
    hint TEXT NOT NULL DEFAULT ''
);

------------------------------------------------------------------------------------------------
-- Courses: General English (GE) levels BL, EL and PL; Hospitality (HO) level EL; Interview (IN).
------------------------------------------------------------------------------------------------
INSERT INTO architecture (set_name, set_title, activities, keywords, set_guide, lesson_title, lesson_guide) VALUES
    ('GEBL01', 'Saying hello', 'lesson#flash', 'name,happy,book,morning',
     'Say hello and tell people your name.', 'Hello and names', 'Answer the questions about meeting people.'),
    ('GEBL02', 'At the cafe', 'lesson#convo#read', 'please,drink,cup,sugar',
     'Order a drink in a cafe.', 'Ordering a drink', 'Answer the questions about food and drinks.'),
    ('GEEL01', 'My family', 'lesson#hotseat#listen', 'brother,sister,house,mother',
     'Talk about the people in your family.', 'Family words', 'Answer the questions about families.'),
    ('GEEL02', 'Food and shopping', 'lesson#flash', 'bread,market,apples,cheap',
     'Buy food and ask about prices.', 'At the market', 'Answer the questions about shopping.'),
    ('GEPL01', 'Travel plans', 'lesson#hotseat', 'visit,ticket,airport,twice',
     'Talk about your plans for a trip.', 'Going on a trip', 'Answer the questions about travel.'),
    ('HOEL01', 'Welcome to the hotel', 'lesson#convo#flash', 'help,booking,key,reception',
     'Greet guests and check them in.', 'At the front desk', 'Answer the questions about guests.'),
    ('HOEL02', 'Hotel rooms', 'lesson#hotseat', 'towel,clean,quiet,view',
     'Talk about rooms and what guests need.', 'In the room', 'Answer the questions about rooms.'),
    ('INIL01', 'Tell me about yourself', 'lesson#mem#int', 'experience,team,strength,job',
     'Talk about your work and your strengths.', 'About you', 'Answer the questions about your work.'),
    ('INIL02', 'Answer out loud', 'rec#int', '',
     'Record your answers to common interview questions.', '', ''),
    ('INIL03', 'Mock interview', 'schedule', '',
     'Book a practice interview with a trainer.', '', ''),
    ('INIL04', 'Email to an employer', 'emailupload', '',
     'Write an email to an employer and send it for review.', '', '');

UPDATE architecture SET flashcards_title = 'Flash cards', flashcards_guide = 'Flip each card, then answer the questions.'
    WHERE set_name IN ('GEBL01', 'GEEL02', 'HOEL01');
UPDATE architecture SET hotseat_title = 'Hot seat', hotseat_guide = 'Guess the word from the clues.'
    WHERE set_name IN ('GEEL01', 'GEPL01', 'HOEL02');
UPDATE architecture SET convo_title = 'Ordering at a cafe', convo_desc = 'Order a coffee from the waiter.',
    convo_guide = 'Choose the most polite answer.', convo_youAre = 'a customer', convo_talkingTo = 'a waiter',
    convo_youre = 'in a cafe', convo_youWant = 'a coffee'
    WHERE set_name = 'GEBL02';
UPDATE architecture SET convo_title = 'Checking in a guest', convo_desc = 'Check in a guest at the front desk.',
    convo_guide = 'Choose the most helpful answer.', convo_youAre = 'a receptionist', convo_talkingTo = 'a guest',
    convo_youre = 'at the front desk', convo_youWant = 'to check the guest in'
    WHERE set_name = 'HOEL01';
UPDATE architecture SET comprehension_title = 'Tom''s morning', comprehension_description = 'Read a short story about Tom.',
    comp_guide = 'Read the story, then answer the questions.'
    WHERE set_name = 'GEBL02';
UPDATE architecture SET comprehension_title = 'Anna''s family', comprehension_description = 'Listen to a short story about Anna.',
    comp_guide = 'Listen to the story, then answer the questions.'
    WHERE set_name = 'GEEL01';
UPDATE architecture SET in_me_title = 'Remember the answer', in_int_int_title = 'Pick the best answer'
    WHERE set_name = 'INIL01';
UPDATE architecture SET in_rec_title = 'Record your answers', in_int_int_title = 'Pick the best answer'
    WHERE set_name = 'INIL02';

------------------------------------------------------------------------------------------------
-- Lesson questions. Static questions first: they are what a keyword finds first.
-- Types: T1 pick the missing word; T2 order the words; T5 right or wrong ("1"/"0"); T6 match
-- the two words of QUESTION with the first word of the right and of the first wrong option;
-- T9 pick the word for the sentence shown in the learner's language; T10 write that sentence;
-- I1 pick the picture; I2 type the word shown in the picture; I4 pick the word for the picture;
-- A1 type the missing word; A3 say the sentence; A6 hear and pick the missing word; A8 hear and
-- order the words; A9 hear and pick the word; A10 hear and say right or wrong.
-- T9 and T10 questions have two rows: the first holds the learner's-language text (q_*), the
-- second is the one English learners get.
------------------------------------------------------------------------------------------------
-- grammar (G1): the answer is GRAMMAR_PART1
INSERT INTO questions (QID, KEYWORD, PREF, QUESTION, GRAMMAR_PART1, GRAMMAR_PART1_WO1, GRAMMAR_PART1_WO2, GRAMMAR_CLAS1, EXPLANATION) VALUES
    ('PTBL01QES01', 'am', 'T1', 'I am a student.', 'am', 'is', 'are', 'Verb to be', 'We use am with I.'),
    ('PTBL01QES02', 'are', 'T5', 'They is my friends.', '0', '1', '', 'Verb to be', 'We say: They are my friends.'),
    ('PTEL01QES01', 'went', 'T1', 'Yesterday I went to the park.', 'went', 'go', 'goes', 'Past simple', 'Yesterday tells us to use the past: went.'),
    ('PTEL01QES02', 'has', 'A1', 'She has two brothers.', 'has', 'have', 'having', 'Have and has', 'We use has with he, she and it.'),
    ('PTEL01QES03', 'like', 'T2', 'tea/like/green/I', 'I like green tea', '', '', 'Word order', 'The person comes first, then the verb: I like green tea.'),
    ('PTPL01QES01', 'since', 'T1', 'I have lived here since 2015.', 'since', 'for', 'from', 'Present perfect', 'We use since with a point in time.'),
    ('GEBL01QES01', 'name', 'T1', 'My name is Sara.', 'is', 'am', 'are', 'Verb to be', 'We use is with one thing, like my name.'),
    ('GEBL01QES02', 'happy', 'T5', 'I are happy to meet you.', '0', '1', '', 'Verb to be', 'We say: I am happy to meet you.'),
    ('GEBL01QES04', 'morning', 'A10', 'We say good morning before noon.', '1', '0', '', 'Greetings', 'Good morning is for the early part of the day.'),
    ('GEBL02QES01', 'please', 'T2', 'coffee/I/please/a/want', 'I want a coffee please', '', '', 'Word order', 'Say who, then what you want: I want a coffee please.'),
    ('GEEL01QES02', 'sister', 'A1', 'My sister lives in Delhi.', 'lives', 'live', 'living', 'Present simple', 'We add s to the verb after he or she.'),
    ('GEPL01QES01', 'visit', 'T2', 'going/visit/I/am/to/Goa', 'I am going to visit Goa', '', '', 'Going to for plans', 'For a plan we say: am going to + verb.'),
    ('GEPL01QES04', 'twice', 'A10', 'She have visited London twice.', '0', '1', '', 'Present perfect', 'We say: She has visited London twice.'),
    ('HOEL01QES01', 'help', 'T1', 'How can I help you?', 'can', 'am', 'does', 'Questions with can', 'We offer help with: How can I help you?'),
    ('HOEL02QES02', 'clean', 'T5', 'The rooms is clean.', '0', '1', '', 'Verb to be', 'Rooms is more than one, so we say: The rooms are clean.'),
    ('INIL01QES01', 'experience', 'T1', 'I have two years of experience.', 'have', 'has', 'am', 'Have and has', 'We use have with I.'),
    ('INIL01QES02', 'team', 'A1', 'I work well in a team.', 'work', 'works', 'working', 'Present simple', 'After I the verb has no s.');

-- grammar (G2): the answer is GRAMMAR_PART2
INSERT INTO questions (QID, KEYWORD, PREF, QUESTION, GRAMMAR_PART2, GRAMMAR_PART2_WO1, GRAMMAR_PART2_WO2, GRAMMAR_CLAS2, G2_EXP) VALUES
    ('GEEL02QES04', 'cheap', 'T1', 'This shirt is cheaper than that one.', 'cheaper', 'cheap', 'cheapest', 'Comparatives', 'We compare two things with -er and than.');

-- vocabulary (V1): the answer is VOCAB_PART1
INSERT INTO questions (QID, KEYWORD, PREF, QUESTION, IMG_TAG, q_eng, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2, EXPLANATION) VALUES
    ('PTBL01QES03', 'apple', 'I1', 'This is an apple.', '#apple#banana#orange', 'Which one is an apple?', 'apple', 'banana', 'orange', 'An apple is a round red or green fruit.'),
    ('PTBL01QES04', 'bus', 'A9', 'I go to work by bus.', '', '', 'bus', 'box', 'bag', 'A bus carries many people on the road.'),
    ('PTEL01QES04', 'kitchen', 'A6', 'We cook in the kitchen.', '', '', 'kitchen', 'garden', 'bedroom', 'We cook food in the kitchen.'),
    ('PTPL01QES02', 'opposites', 'T6', 'hot#early', '', '', 'cold#quiet', 'late#heavy', '', 'Hot and cold are opposites; so are early and late.'),
    ('PTPL01QES03', 'weekend', 'A8', 'We will travel this weekend.', '', '', 'We will travel this weekend', '', '', 'Listen again: We will travel this weekend.'),
    ('PTPL01QES04', 'tired', 'T10', 'I am very tired today.', '', 'Write in English: I am very tired today.', 'I am very tired today.', '', '', 'Write: I am very tired today.'),
    ('PTPL01QES04', 'tired', 'T10', 'I am very tired today.', '', 'Write in English: I am very tired today.', 'I am very tired today.', '', '', 'Write: I am very tired today.'),
    ('PTGQ01QES01', 'learn', 'T1', 'I want to learn English.', '', '', 'learn', 'eat', 'sleep', 'We learn a language.'),
    ('PTGQ01QES02', 'work', 'T1', 'I use English at work.', '', '', 'work', 'walk', 'wake', 'Work is the place where you do your job.'),
    ('PTGQ01QES03', 'name', 'A1', 'My name is Anna.', '', '', 'Anna', '', '', 'Write your name.'),
    ('PTGQ01QES04', 'practise', 'T1', 'I practise English every day.', '', '', 'practise', 'forget', 'lose', 'To practise is to do something again and again.'),
    ('GEBL01QES03', 'book', 'I1', 'This is a book.', '#book#cup#key', 'Which one is a book?', 'book', 'cup', 'key', 'You read a book.'),
    ('GEBL02QES02', 'drink', 'T6', 'tea#cake', '', '', 'drink#spoon', 'eat#chair', '', 'We drink tea and we eat cake.'),
    ('GEBL02QES03', 'cup', 'I4', 'I drink from a cup.', '#cup', '', 'cup', 'shoe', 'bed', 'A cup holds a hot drink.'),
    ('GEBL02QES04', 'sugar', 'A9', 'No sugar in my tea, please.', '', '', 'sugar', 'salt', 'soap', 'Sugar makes tea sweet.'),
    ('GEEL01QES01', 'brother', 'T9', 'He is my brother.', '', 'The son of your mother and father.', 'brother', 'sister', 'uncle', 'Your brother is a boy in your family.'),
    ('GEEL01QES01', 'brother', 'T9', 'He is my brother.', '', 'The son of your mother and father.', 'brother', 'sister', 'uncle', 'Your brother is a boy in your family.'),
    ('GEEL01QES03', 'house', 'I2', 'We live in a big house.', '#house', '', 'house', 'horse', 'mouse', 'A house is a building where people live.'),
    ('GEEL01QES04', 'mother', 'A6', 'My mother is a doctor.', '', '', 'mother', 'motor', 'mirror', 'Your mother is a woman in your family.'),
    ('GEEL02QES01', 'bread', 'T10', 'I need some bread.', '', 'Write in English: I need some bread.', 'I need some bread.', '', '', 'Write: I need some bread.'),
    ('GEEL02QES01', 'bread', 'T10', 'I need some bread.', '', 'Write in English: I need some bread.', 'I need some bread.', '', '', 'Write: I need some bread.'),
    ('GEEL02QES02', 'market', 'A3', 'The market opens at nine.', '', '', 'market', 'basket', 'pocket', 'Say every word clearly.'),
    ('GEEL02QES03', 'apples', 'A8', 'I buy fresh apples every week.', '', '', 'I buy fresh apples every week', '', '', 'Listen again: I buy fresh apples every week.'),
    ('GEPL01QES02', 'ticket', 'I4', 'I bought a train ticket.', '#ticket', '', 'ticket', 'pocket', 'jacket', 'You need a ticket to get on a train.'),
    ('GEPL01QES03', 'airport', 'A6', 'We will meet at the airport.', '', '', 'airport', 'passport', 'report', 'Planes leave from the airport.'),
    ('HOEL01QES02', 'booking', 'A8', 'I have a booking for two nights.', '', '', 'I have a booking for two nights', '', '', 'Listen again: I have a booking for two nights.'),
    ('HOEL01QES03', 'key', 'I2', 'Here is your room key.', '#key', '', 'key', 'knee', 'tea', 'A key opens a door.'),
    ('HOEL01QES04', 'reception', 'T10', 'Please wait at the reception.', '', 'Write in English: Please wait at the reception.', 'Please wait at the reception.', '', '', 'Write: Please wait at the reception.'),
    ('HOEL01QES04', 'reception', 'T10', 'Please wait at the reception.', '', 'Write in English: Please wait at the reception.', 'Please wait at the reception.', '', '', 'Write: Please wait at the reception.'),
    ('HOEL02QES01', 'towel', 'T6', 'towel#pillow', '', '', 'bathroom#fork', 'bed#plate', '', 'A towel is kept in the bathroom and a pillow on the bed.'),
    ('HOEL02QES03', 'quiet', 'A3', 'I would like a quiet room.', '', '', 'quiet', 'quite', 'quit', 'Say every word clearly.'),
    ('HOEL02QES04', 'view', 'A9', 'The room has a sea view.', '', '', 'view', 'few', 'blue', 'A view is what you see from a window.'),
    ('INIL01QES03', 'strength', 'A3', 'My main strength is hard work.', '', '', 'strength', 'length', 'strong', 'Say every word clearly.'),
    ('INIL01QES04', 'job', 'T9', 'I am looking for a new job.', '', 'The work you do to earn money.', 'job', 'jog', 'joy', 'A job is the work you do for money.'),
    ('INIL01QES04', 'job', 'T9', 'I am looking for a new job.', '', 'The work you do to earn money.', 'job', 'jog', 'joy', 'A job is the work you do for money.');

-- adaptive questions: the game picks the type (T1, T2, A1, A3, A6, or I2/I4 with a picture), and
-- the grammar (GRAMMAR_CLAS1) or vocabulary (VOCAB_PART1) side to ask.
INSERT INTO questions (QID, KEYWORD, QUESTION, IMG_TAG, GRAMMAR_PART1, GRAMMAR_PART1_WO1, GRAMMAR_PART1_WO2, GRAMMAR_CLAS1, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2, EXPLANATION) VALUES
    ('GEBL01QEA01', 'name', 'Her name is Maria.', '', 'is', 'am', 'are', 'Verb to be', 'name', 'game', 'same', 'We use is with one thing, like her name.'),
    ('GEBL01QEA02', 'happy', 'I am from Kenya.', '', 'am', 'is', 'are', 'Verb to be', 'from', 'for', 'to', 'We use am with I.'),
    ('GEBL01QEA03', 'book', 'This book is red.', '#book', 'is', 'are', 'am', 'Verb to be', 'book', 'cook', 'look', 'You read a book.'),
    ('GEBL01QEA04', 'morning', 'Good morning, how are you?', '', 'are', 'is', 'am', 'Verb to be', 'morning', 'evening', 'night', 'Good morning is for the early part of the day.'),
    ('GEBL02QEA01', 'please', 'Can I have water, please?', '', 'Can', 'Do', 'Am', 'Questions with can', 'water', 'waiter', 'winter', 'We ask for things with: Can I have ...?'),
    ('GEBL02QEA02', 'drink', 'I drink tea every day.', '', 'drink', 'drinks', 'drinking', 'Present simple', 'tea', 'tree', 'ten', 'After I the verb has no s.'),
    ('GEBL02QEA03', 'cup', 'The cup is on the table.', '#cup', 'is', 'are', 'am', 'Verb to be', 'cup', 'cap', 'cut', 'A cup holds a hot drink.'),
    ('GEBL02QEA04', 'sugar', 'She wants some sugar.', '', 'wants', 'want', 'wanting', 'Present simple', 'sugar', 'salt', 'soap', 'We add s to the verb after she.'),
    ('GEEL01QEA01', 'brother', 'My brother plays football.', '', 'plays', 'play', 'playing', 'Present simple', 'brother', 'bother', 'butter', 'We add s to the verb after he or she.'),
    ('GEEL01QEA02', 'sister', 'Our uncle lives near us.', '', 'lives', 'live', 'living', 'Present simple', 'uncle', 'ankle', 'angle', 'We add s to the verb after he or she.'),
    ('GEEL01QEA03', 'house', 'Their house has a garden.', '#house', 'has', 'have', 'having', 'Have and has', 'house', 'horse', 'mouse', 'We use has with one thing, like their house.'),
    ('GEEL01QEA04', 'mother', 'My mother cooks dinner.', '', 'cooks', 'cook', 'cooking', 'Present simple', 'dinner', 'winner', 'dancer', 'We add s to the verb after she.'),
    ('GEEL02QEA01', 'bread', 'We eat bread for breakfast.', '', 'eat', 'eats', 'eating', 'Present simple', 'bread', 'bead', 'bird', 'After we the verb has no s.'),
    ('GEEL02QEA02', 'market', 'There is a market near my home.', '', 'is', 'are', 'am', 'There is and there are', 'market', 'basket', 'pocket', 'We use there is for one thing.'),
    ('GEEL02QEA03', 'apples', 'These apples are sweet.', '#apple', 'are', 'is', 'am', 'Verb to be', 'sweet', 'sweat', 'sheet', 'Apples is more than one, so we use are.'),
    ('GEPL01QEA01', 'visit', 'They are going to fly tomorrow.', '', 'are', 'is', 'am', 'Going to for plans', 'tomorrow', 'yesterday', 'tonight', 'For a plan we say: are going to + verb.'),
    ('GEPL01QEA02', 'ticket', 'Where is my ticket?', '#ticket', 'is', 'are', 'be', 'Verb to be', 'ticket', 'pocket', 'jacket', 'You need a ticket to travel.'),
    ('GEPL01QEA03', 'airport', 'The airport is very busy.', '', 'is', 'are', 'am', 'Verb to be', 'airport', 'passport', 'report', 'Planes leave from the airport.'),
    ('GEPL01QEA04', 'twice', 'He has visited Paris twice.', '', 'has', 'have', 'is', 'Present perfect', 'twice', 'twin', 'twelve', 'We use has + visited with he.'),
    ('HOEL01QEA01', 'help', 'Can I help you with your bags?', '', 'Can', 'Am', 'Does', 'Questions with can', 'bags', 'bugs', 'bats', 'We offer help with: Can I help you?'),
    ('HOEL01QEA02', 'booking', 'Your booking is for two nights.', '', 'is', 'are', 'am', 'Verb to be', 'booking', 'cooking', 'looking', 'A booking is a room kept for a guest.'),
    ('HOEL01QEA03', 'key', 'This key opens room ten.', '#key', 'opens', 'open', 'opening', 'Present simple', 'key', 'knee', 'tea', 'We add s to the verb after one thing.'),
    ('HOEL01QEA04', 'reception', 'The reception is on the ground floor.', '', 'is', 'are', 'am', 'Verb to be', 'floor', 'flour', 'flower', 'The ground floor is the floor at street level.'),
    ('HOEL02QEA01', 'towel', 'I need a clean towel.', '', 'need', 'needs', 'needing', 'Present simple', 'towel', 'tower', 'trowel', 'After I the verb has no s.'),
    ('HOEL02QEA02', 'clean', 'The rooms are clean every day.', '', 'are', 'is', 'am', 'Verb to be', 'clean', 'clear', 'cream', 'Rooms is more than one, so we use are.'),
    ('HOEL02QEA03', 'quiet', 'Our room is very quiet.', '', 'is', 'are', 'am', 'Verb to be', 'quiet', 'quite', 'quit', 'Quiet means with little noise.'),
    ('HOEL02QEA04', 'view', 'Can we have a room with a view?', '', 'Can', 'Do', 'Are', 'Questions with can', 'view', 'few', 'blue', 'We ask for things with: Can we have ...?'),
    ('INIL01QEA01', 'experience', 'I have worked in sales.', '', 'have', 'has', 'am', 'Present perfect', 'sales', 'sails', 'seals', 'We use have + worked with I.'),
    ('INIL01QEA02', 'team', 'We finished the project as a team.', '', 'finished', 'finish', 'finishing', 'Past simple', 'team', 'tame', 'time', 'The project is over, so we use the past: finished.'),
    ('INIL01QEA03', 'strength', 'I learn new things quickly.', '', 'learn', 'learns', 'learning', 'Present simple', 'quickly', 'slowly', 'lately', 'After I the verb has no s.'),
    ('INIL01QEA04', 'job', 'I want a job in a bank.', '', 'want', 'wants', 'wanting', 'Present simple', 'job', 'jog', 'joy', 'After I the verb has no s.');

-- an adaptive question that can ask either grammar (G1 or G2) or vocabulary
INSERT INTO questions (QID, KEYWORD, QUESTION, GRAMMAR_PART1, GRAMMAR_PART1_WO1, GRAMMAR_PART1_WO2, GRAMMAR_CLAS1, GRAMMAR_PART2, GRAMMAR_PART2_WO1, GRAMMAR_PART2_WO2, GRAMMAR_CLAS2, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2, EXPLANATION) VALUES
    ('GEEL02QEA04', 'cheap', 'The bus is cheaper than the taxi.', 'is', 'are', 'am', 'Verb to be', 'cheaper', 'cheap', 'cheapest', 'Comparatives', 'taxi', 'tax', 'text', 'We compare two things with -er and than.');

INSERT INTO alternate_words (keyword, alternate1, alternate2) VALUES
    ('I''M', 'I AM', ''),
    ('I AM', 'I''M', ''),
    ('DON''T', 'DO NOT', ''),
    ('DO NOT', 'DON''T', ''),
    ('CAN''T', 'CANNOT', 'CAN NOT'),
    ('IT''S', 'IT IS', '');

INSERT INTO wordslearnt (Set_id, keyword, q_eng, word_classification, pronounciation, definition, synonyms) VALUES
    ('GEBL01', 'name', 'name', 'noun', 'naym', 'What people call you.', 'title'),
    ('GEBL01', 'happy', 'happy', 'adjective', 'HA-pee', 'Feeling good.', 'glad'),
    ('GEBL01', 'book', 'book', 'noun', 'buk', 'Pages with words that you read.', 'novel'),
    ('GEBL01', 'morning', 'morning', 'noun', 'MOR-ning', 'The early part of the day.', 'dawn'),
    ('GEBL02', 'please', 'please', 'adverb', 'pleez', 'A word that makes a request polite.', ''),
    ('GEBL02', 'drink', 'drink', 'verb', 'drink', 'To take water, tea or milk into your mouth.', 'sip'),
    ('GEBL02', 'cup', 'cup', 'noun', 'kup', 'A small bowl with a handle for drinks.', 'mug'),
    ('GEBL02', 'sugar', 'sugar', 'noun', 'SHUG-er', 'A sweet white powder.', ''),
    ('GEEL01', 'brother', 'brother', 'noun', 'BRUH-ther', 'A boy or man with the same parents as you.', ''),
    ('GEEL01', 'sister', 'sister', 'noun', 'SIS-ter', 'A girl or woman with the same parents as you.', ''),
    ('GEEL01', 'house', 'house', 'noun', 'hows', 'A building where people live.', 'home'),
    ('GEEL01', 'mother', 'mother', 'noun', 'MUH-ther', 'Your female parent.', 'mum'),
    ('GEEL02', 'bread', 'bread', 'noun', 'bred', 'Food made from flour and baked.', 'loaf'),
    ('GEEL02', 'market', 'market', 'noun', 'MAR-kit', 'A place where people buy and sell things.', 'bazaar'),
    ('GEEL02', 'apples', 'apples', 'noun', 'A-puls', 'Round red or green fruits.', ''),
    ('GEEL02', 'cheap', 'cheap', 'adjective', 'cheep', 'Costing little money.', 'low-priced'),
    ('GEPL01', 'visit', 'visit', 'verb', 'VIZ-it', 'To go and see a place or a person.', 'see'),
    ('GEPL01', 'ticket', 'ticket', 'noun', 'TIK-it', 'A paper that lets you travel or go in.', 'pass'),
    ('GEPL01', 'airport', 'airport', 'noun', 'AIR-port', 'A place where planes land and leave.', ''),
    ('GEPL01', 'twice', 'twice', 'adverb', 'twys', 'Two times.', ''),
    ('HOEL01', 'help', 'help', 'verb', 'help', 'To do something for someone.', 'assist'),
    ('HOEL01', 'booking', 'booking', 'noun', 'BUK-ing', 'A room or seat kept for you.', 'reservation'),
    ('HOEL01', 'key', 'key', 'noun', 'kee', 'A small metal thing that opens a lock.', ''),
    ('HOEL01', 'reception', 'reception', 'noun', 'ri-SEP-shun', 'The desk where hotel guests arrive.', 'front desk'),
    ('HOEL02', 'towel', 'towel', 'noun', 'TOW-el', 'A cloth to dry yourself.', ''),
    ('HOEL02', 'clean', 'clean', 'adjective', 'kleen', 'Not dirty.', 'tidy'),
    ('HOEL02', 'quiet', 'quiet', 'adjective', 'KWY-et', 'With little noise.', 'calm'),
    ('HOEL02', 'view', 'view', 'noun', 'vyoo', 'What you can see from a place.', 'scene'),
    ('INIL01', 'experience', 'experience', 'noun', 'ik-SPEER-ee-ens', 'What you have learnt by working.', 'practice'),
    ('INIL01', 'team', 'team', 'noun', 'teem', 'A group of people who work together.', 'group'),
    ('INIL01', 'strength', 'strength', 'noun', 'strength', 'Something you are good at.', ''),
    ('INIL01', 'job', 'job', 'noun', 'job', 'The work you do for money.', 'work');

------------------------------------------------------------------------------------------------
-- Flash cards
------------------------------------------------------------------------------------------------
INSERT INTO flashcards (Flashcards_QID, Card_type, Keyword, Definition, IMG, PREF, Question, GRAMMAR_PART1, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2) VALUES
    ('GEBL01FL01', 'text', 'hello', 'A word you say when you meet someone.', '', 'T1', 'Hello, my name is Tom.', '', 'Hello', 'Goodbye', 'Sorry'),
    ('GEBL01FL02', 'text', 'goodbye', 'A word you say when you leave.', '', 'T5', 'We say goodbye when we meet a friend.', '', '0', '1', ''),
    ('GEBL01FL03', 'image', 'bag', 'You carry your books in it.', 'bag', 'A1', 'My bag is on the chair.', '', 'bag', '', ''),
    ('GEBL01FL04', 'image', 'umbrella', 'You hold it over your head when it rains.', 'umbrella', 'A9', 'Take an umbrella, it is raining.', '', 'umbrella', 'uniform', 'yellow'),
    ('GEEL02FL01', 'text', 'price', 'How much money something costs.', '', 'A3', 'What is the price of this bag?', '', 'price', '', ''),
    ('GEEL02FL02', 'text', 'receipt', 'A paper that shows what you paid.', '', 'A7', 'Can I have a receipt, please?', '', 'receipt', '', ''),
    ('GEEL02FL03', 'text', 'basket', 'A bag made of thin sticks for carrying food.', '', 'A8', 'I put the fruit in the basket.', 'I put the fruit in the basket', 'basket', '', ''),
    ('GEEL02FL04', 'image', 'clock', 'It shows the time.', 'clock', 'A10', 'The clock is on the wall.', '', '1', '0', ''),
    ('HOEL01FL01', 'text', 'suitcase', 'A bag for your clothes when you travel.', '', 'T9', 'My suitcase is very heavy.', '', 'suitcase', 'staircase', 'bookcase'),
    ('HOEL01FL02', 'text', 'lift', 'It takes you up and down in a building.', '', 'A6', 'Take the lift to the third floor.', '', 'lift', 'left', 'gift'),
    ('HOEL01FL03', 'image', 'pillow', 'You put your head on it in bed.', 'pillow', 'T2', 'soft/is/pillow/The', 'The pillow is soft', 'pillow', '', ''),
    ('HOEL01FL04', 'image', 'lamp', 'It gives light in a room.', 'lamp', 'T1', 'Please turn on the lamp.', '', 'lamp', 'lamb', 'lump');

------------------------------------------------------------------------------------------------
-- Hot seat
------------------------------------------------------------------------------------------------
INSERT INTO hotseat (Hotseat_QID, Keyword, Definition, Hint_1, Hint_2, Hint_3, Hint_4, Hint_5, Question, Correct_answer, anw_exp) VALUES
    ('GEEL01HT01', 'grandmother', 'The mother of your father or mother.', 'She is part of your family.', 'She is older than your parents.',
     'She often tells old stories.', 'Your father may call her mother.', 'It starts with g.', 'My grandmother is seventy years old.', 'grandmother',
     'Your grandmother is the mother of one of your parents.'),
    ('GEEL01HT02', 'cousin', 'The child of your aunt or uncle.', 'This person is part of your family.', 'This person can be a boy or a girl.',
     'This person is often your age.', 'Your aunt is this person''s mother.', 'It starts with c.', 'My cousin and I go to the same school.', 'cousin',
     'Your cousin is the child of your aunt or uncle.'),
    ('GEEL01HT03', 'wedding', 'The day when two people marry.', 'It is a big day for a family.', 'People wear their best clothes.',
     'There is music and food.', 'Two people say yes to each other.', 'It starts with w.', 'We danced all night at my sister''s wedding.', 'wedding',
     'A wedding is the day two people get married.'),
    ('GEPL01HT01', 'passport', 'A small book that lets you travel to other countries.', 'You need it at the airport.', 'It has your photo in it.',
     'It shows where you are from.', 'Officers stamp it.', 'It starts with p.', 'Do not forget your passport when you fly.', 'passport',
     'A passport shows who you are when you travel abroad.'),
    ('GEPL01HT02', 'luggage', 'The bags you take on a trip.', 'You pack it before a trip.', 'It can be heavy.',
     'You carry it or pull it.', 'You collect it after a flight.', 'It starts with l.', 'My luggage was too heavy for the plane.', 'luggage',
     'Luggage means all the bags you travel with.'),
    ('GEPL01HT03', 'delay', 'When something happens later than planned.', 'Nobody likes it at the airport.', 'Bad weather can cause it.',
     'You have to wait because of it.', 'The screen shows it next to the flight.', 'It starts with d.', 'There is a two-hour delay on our flight.', 'delay',
     'A delay is when something is late.'),
    ('HOEL02HT01', 'housekeeping', 'The hotel team that cleans the rooms.', 'They work in a hotel.', 'They bring clean towels.',
     'They make the beds.', 'You call them when your room needs cleaning.', 'It starts with h.', 'Please call housekeeping for more towels.', 'housekeeping',
     'Housekeeping cleans and tidies the hotel rooms.'),
    ('HOEL02HT02', 'checkout', 'The time when guests leave the hotel.', 'It happens on the last day.', 'Guests give back their keys.',
     'Guests pay the bill then.', 'It is often at noon.', 'It starts with c.', 'Checkout is at twelve o''clock.', 'checkout',
     'Checkout is when a guest leaves the hotel and pays.'),
    ('HOEL02HT03', 'minibar', 'A small fridge with drinks in a hotel room.', 'It is in the room.', 'It is cold inside.',
     'It has drinks and snacks.', 'What you take goes on your bill.', 'It starts with m.', 'There is water in the minibar.', 'minibar',
     'A minibar is a small fridge in a hotel room.');

------------------------------------------------------------------------------------------------
-- Comprehension: a reading story (GEBL02, "read") and a listening story (GEEL01, "listen")
------------------------------------------------------------------------------------------------
INSERT INTO comprehensions (setId, title, text, type) VALUES
    ('GEBL02CM', 'Tom''s morning', 'Tom gets up at seven. He drinks a cup of tea. Then he takes the bus to work. He works in a small shop. He likes his job.', 'Reading');
INSERT INTO comprehensions (setId, qn_type, question, answer_correct, answer_wrong1, answer_wrong2, answer_wrong3) VALUES
    ('GEBL02CM01', 'T1', 'Tom drinks a cup of tea.', 'tea', 'milk', 'juice', ''),
    ('GEBL02CM02', 'T5', 'Tom goes to work by car.', '0', '1', '', ''),
    ('GEBL02CM03', 'TC1', 'Drinks#Places', 'tea#1', 'coffee#1', 'shop#2', 'bus stop#2'),
    ('GEBL02CM04', 'TP1', 'Put Tom''s morning in order.', 'He gets up#He drinks tea#He takes the bus#He works in the shop', '', '', '');
INSERT INTO comprehensions (setId, title, text, type) VALUES
    ('GEEL01CM', 'Anna''s family', 'Anna lives with her mother, her father and her little brother, Sam. Her grandmother lives next door. On Sundays the family eats lunch together. Sam is eight years old and he loves football.', 'Listening');
INSERT INTO comprehensions (setId, qn_type, question, answer_correct, answer_wrong1, answer_wrong2, answer_wrong3) VALUES
    ('GEEL01CM01', 'T1', 'Sam loves football.', 'football', 'tennis', 'music', ''),
    ('GEEL01CM02', 'T5', 'Anna''s grandmother lives with her.', '0', '1', '', ''),
    ('GEEL01CM03', 'TC1', 'People#Days', 'mother#1', 'brother#1', 'Sunday#2', 'Monday#2'),
    ('GEEL01CM04', 'TP1', 'Put the sentences in the order you heard them.', 'Anna lives with her family#Her grandmother lives next door#They eat lunch on Sundays', '', '', '');

------------------------------------------------------------------------------------------------
-- Interview games
------------------------------------------------------------------------------------------------
INSERT INTO interview_game (set_id, game, question, correct_option, hint) VALUES
    ('INIL01ME01', 'fill', 'I am a good team player.', 'team', 'A group of people who work together.'),
    ('INIL01ME02', 'fill', 'I finish my work on time.', 'time', 'You see it on a clock.'),
    ('INIL01ME03', 'fill', 'I like to learn new skills.', 'skills', 'Things you can do well.');
INSERT INTO interview_game (set_id, game, question, correct_option, wrong_option, correct_review, wrong_review) VALUES
    ('INIL01IT01', 'text', 'Why do you want this job?', 'I like this work and I can grow here.', 'I need money, that is all.',
     'Good. Show that you care about the work.', 'Talk about the work, not only the money.'),
    ('INIL01IT02', 'text', 'What is your weakness?', 'I sometimes work too long, so now I plan my day.', 'I have no weaknesses.',
     'Good. Name a weakness and how you fix it.', 'Everyone has a weakness. Name one and how you fix it.'),
    ('INIL01IT03', 'text', 'Where do you see yourself in five years?', 'In a bigger role in this company.', 'I do not know.',
     'Good. Show that you want to grow here.', 'Have a plan and share it.'),
    ('INIL02IT01', 'text', 'Why should we hire you?', 'I learn fast and I work well with people.', 'Because I need a job.',
     'Good. Give reasons that help the company.', 'Say what you can do for the company.'),
    ('INIL02IT02', 'text', 'Do you have any questions for us?', 'Yes. What does a normal day in this job look like?', 'No.',
     'Good. A question shows interest.', 'Ask a question about the job to show interest.');
INSERT INTO interview_game (set_id, game, question) VALUES
    ('INIL02RE01', 'record', 'Tell me about yourself.'),
    ('INIL02RE02', 'record', 'Why should we hire you?'),
    ('INIL02RE03', 'record', 'What do you do in your free time?');

------------------------------------------------------------------------------------------------
-- Conversations: each turn's line and answers, expanded below into every path of the tree.
-- The next line starts with a reaction to the answer the learner picked. A basic-level (BL)
-- conversation offers two answers, right and wrong, and has no answer3.
------------------------------------------------------------------------------------------------
CREATE TEMP TABLE convo_turns (convo TEXT, turn INTEGER, line TEXT, review TEXT, answer1 TEXT, answer2 TEXT, answer3 TEXT);
INSERT INTO convo_turns VALUES
    ('GEBL02CO', 1, 'Hello! What would you like?', 'Ask politely for what you want.', 'A coffee, please.', 'Give me coffee now.', NULL),
    ('GEBL02CO', 2, 'Small or large?', 'Answer the question clearly and politely.', 'A small one, please.', 'I don''t care.', NULL),
    ('GEBL02CO', 3, 'Would you like sugar?', 'Say no politely: No, thank you.', 'No, thank you.', 'Why do you ask?', NULL),
    ('GEBL02CO', 4, 'That is two dollars.', 'Give the money and say something polite.', 'Here you are.', 'That is too much!', NULL),
    ('GEBL02CO', 5, 'Thank you. Have a nice day!', 'End the talk in a friendly way.', 'Thanks, you too!', 'Whatever.', NULL),
    ('HOEL01CO', 1, 'Good evening. I have a booking.', 'Greet the guest and ask for the name.', 'Good evening, welcome! May I have your name, please?', 'Name?', 'Wait there.'),
    ('HOEL01CO', 2, 'My name is David Lee.', 'Thank the guest and find the booking.', 'Thank you, Mr Lee. I can see your booking.', 'OK, found it.', 'I can''t find anything.'),
    ('HOEL01CO', 3, 'Is breakfast included?', 'Give the guest the full answer.', 'Yes, breakfast is from seven to ten.', 'Yes.', 'No idea.'),
    ('HOEL01CO', 4, 'Can I pay by card?', 'Answer and make the guest feel welcome.', 'Of course, we take all cards.', 'Card is fine.', 'Cash only.'),
    ('HOEL01CO', 5, 'Where is my room?', 'Give clear directions.', 'Your room is on the third floor. The lift is on the left.', 'Third floor.', 'Find it yourself.'),
    ('HOEL01CO', 6, 'What time is check-out?', 'Give the exact time.', 'Check-out is at twelve noon.', 'Twelve.', 'Early.'),
    ('HOEL01CO', 7, 'Thank you very much.', 'End with a warm wish.', 'You are welcome. Enjoy your stay!', 'OK.', 'Finally.');

WITH RECURSIVE
    choice(c) AS (VALUES (1), (2), (3)),
    node(convo, turn, path, picked) AS (
        SELECT convo, 1, convo, 0 FROM convo_turns WHERE turn = 1
        UNION ALL
        SELECT n.convo, n.turn + 1, n.path || CASE WHEN n.turn = 1 THEN '' ELSE '.' END || choice.c, choice.c
        FROM node n, choice
        WHERE n.turn < (SELECT MAX(turn) FROM convo_turns t WHERE t.convo = n.convo)
            AND (choice.c < 3 OR substr(n.convo, 3, 2) <> 'BL')
    )
INSERT INTO conversations (_id, convo_text)
    SELECT CASE WHEN n.turn = 1 THEN n.path ELSE n.path || 'a' END,
           CASE WHEN n.picked = 0 THEN '' WHEN n.picked = 1 THEN 'Great. '
                WHEN n.picked = 2 AND substr(n.convo, 3, 2) <> 'BL' THEN 'OK. ' ELSE 'Hmm, please be polite. ' END || t.line
    FROM node n JOIN convo_turns t ON t.convo = n.convo AND t.turn = n.turn
    UNION ALL
    SELECT n.path || 'b', t.review
    FROM node n JOIN convo_turns t ON t.convo = n.convo AND t.turn = n.turn
    UNION ALL
    SELECT n.path || CASE WHEN n.turn = 1 THEN '' ELSE '.' END || choice.c,
           CASE choice.c WHEN 1 THEN t.answer1 WHEN 2 THEN t.answer2 ELSE t.answer3 END
    FROM node n JOIN convo_turns t ON t.convo = n.convo AND t.turn = n.turn, choice
    WHERE choice.c < 3 OR substr(n.convo, 3, 2) <> 'BL';

------------------------------------------------------------------------------------------------
-- The other courses the course chooser offers: the first set of each, a lesson and flash cards.
-- Retail (RE), Healthcare (NU), Food Service Retail (FS) and Banking and Financial Services (BF)
-- start at EL01, BPO (BP) at IL01 and the E-mail course (EM) at EMEL01.
------------------------------------------------------------------------------------------------
INSERT INTO architecture (set_name, set_title, activities, keywords, set_guide, lesson_title, lesson_guide, flashcards_title, flashcards_guide) VALUES
    ('REEL01', 'Helping a shopper', 'lesson#flash', 'size,price,cash',
     'Help shoppers find what they need and pay.', 'On the shop floor', 'Answer the questions about shopping.',
     'Flash cards', 'Flip each card, then answer the questions.'),
    ('BPIL01', 'Taking a customer call', 'lesson#flash', 'call,account,hold',
     'Answer a customer''s call politely.', 'On the phone', 'Answer the questions about calls.',
     'Flash cards', 'Flip each card, then answer the questions.'),
    ('NUEL01', 'At the clinic', 'lesson#flash', 'pain,medicine,nurse',
     'Ask patients how they feel.', 'Caring for patients', 'Answer the questions about the clinic.',
     'Flash cards', 'Flip each card, then answer the questions.'),
    ('FSEL01', 'Taking an order', 'lesson#flash', 'order,menu,bill',
     'Take a customer''s order and bring the bill.', 'At the counter', 'Answer the questions about food orders.',
     'Flash cards', 'Flip each card, then answer the questions.'),
    ('BFEL01', 'At the bank', 'lesson#flash', 'deposit,loan,balance',
     'Help customers with their accounts.', 'At the bank counter', 'Answer the questions about banking.',
     'Flash cards', 'Flip each card, then answer the questions.'),
    ('EMEL01', 'Writing an e-mail', 'lesson#flash', 'subject,reply,attach',
     'Write a short, clear e-mail.', 'Your first e-mail', 'Answer the questions about e-mails.',
     'Flash cards', 'Flip each card, then answer the questions.');

-- static lesson questions: grammar (G1) first, then vocabulary (V1)
INSERT INTO questions (QID, KEYWORD, PREF, QUESTION, GRAMMAR_PART1, GRAMMAR_PART1_WO1, GRAMMAR_PART1_WO2, GRAMMAR_CLAS1, EXPLANATION) VALUES
    ('REEL01QES01', 'size', 'T1', 'This shirt comes in a large size.', 'comes', 'come', 'coming', 'Present simple', 'We add s to the verb after one thing, like this shirt.'),
    ('REEL01QES02', 'price', 'T5', 'The price are on the label.', '0', '1', '', 'Verb to be', 'We say: The price is on the label.'),
    ('BPIL01QES01', 'call', 'T1', 'Thank you for calling.', 'for', 'to', 'at', 'Prepositions', 'We say: Thank you for + verb-ing.'),
    ('BPIL01QES02', 'account', 'T5', 'Can I has your account number?', '0', '1', '', 'Questions with can', 'After can the verb stays plain: Can I have your account number?'),
    ('NUEL01QES01', 'pain', 'T1', 'Where does it hurt?', 'does', 'do', 'is', 'Questions with does', 'We ask with does about one person or thing.'),
    ('NUEL01QES02', 'medicine', 'T5', 'She take her medicine every morning.', '0', '1', '', 'Present simple', 'We say: She takes her medicine every morning.'),
    ('FSEL01QES01', 'order', 'T1', 'Are you ready to order?', 'Are', 'Is', 'Am', 'Verb to be', 'We use are with you.'),
    ('FSEL01QES02', 'menu', 'T5', 'Here are the menu.', '0', '1', '', 'Verb to be', 'We say: Here is the menu.'),
    ('BFEL01QES01', 'deposit', 'T1', 'I want to deposit some money.', 'want', 'wants', 'wanting', 'Present simple', 'After I the verb has no s.'),
    ('BFEL01QES02', 'loan', 'T5', 'She need a loan for a car.', '0', '1', '', 'Present simple', 'We say: She needs a loan for a car.'),
    ('EMEL01QES01', 'subject', 'T1', 'Please write a clear subject line.', 'write', 'writes', 'wrote', 'Polite requests', 'We ask with please + the verb.'),
    ('EMEL01QES02', 'reply', 'T5', 'He reply to my e-mail yesterday.', '0', '1', '', 'Past simple', 'We say: He replied to my e-mail yesterday.');
INSERT INTO questions (QID, KEYWORD, PREF, QUESTION, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2, EXPLANATION) VALUES
    ('REEL01QES03', 'cash', 'T1', 'Do you want to pay in cash?', 'cash', 'cake', 'case', 'Cash is money in notes and coins.'),
    ('BPIL01QES03', 'hold', 'T1', 'Please hold the line.', 'hold', 'hole', 'fold', 'To hold the line is to wait on the phone.'),
    ('NUEL01QES03', 'nurse', 'T1', 'The nurse checks your blood pressure.', 'nurse', 'purse', 'nose', 'A nurse looks after sick people.'),
    ('FSEL01QES03', 'bill', 'T1', 'Can I have the bill, please?', 'bill', 'ball', 'bell', 'The bill shows how much to pay.'),
    ('BFEL01QES03', 'balance', 'T1', 'Please check my account balance.', 'balance', 'balloon', 'bounce', 'A balance is the money in your account.'),
    ('EMEL01QES03', 'attach', 'T1', 'I attach my CV to this e-mail.', 'attach', 'attack', 'attend', 'To attach a file is to send it with an e-mail.');

-- adaptive questions, one for each static question
INSERT INTO questions (QID, KEYWORD, QUESTION, GRAMMAR_PART1, GRAMMAR_PART1_WO1, GRAMMAR_PART1_WO2, GRAMMAR_CLAS1, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2, EXPLANATION) VALUES
    ('REEL01QEA01', 'size', 'These shoes come in every size.', 'come', 'comes', 'coming', 'Present simple', 'shoes', 'shows', 'shops', 'After more than one thing the verb has no s.'),
    ('REEL01QEA02', 'price', 'The prices are low today.', 'are', 'is', 'am', 'Verb to be', 'low', 'law', 'row', 'Prices is more than one, so we use are.'),
    ('REEL01QEA03', 'cash', 'You can pay by card or cash.', 'can', 'am', 'does', 'Can and can''t', 'card', 'cart', 'hard', 'We say what is possible with can.'),
    ('BPIL01QEA01', 'call', 'I am calling about my bill.', 'am', 'is', 'are', 'Verb to be', 'bill', 'ball', 'bell', 'We use am with I.'),
    ('BPIL01QEA02', 'account', 'My account was closed last week.', 'was', 'were', 'is', 'Past simple', 'week', 'weak', 'wake', 'Last week tells us to use the past: was.'),
    ('BPIL01QEA03', 'hold', 'Can you hold for a minute?', 'Can', 'Do', 'Are', 'Questions with can', 'minute', 'menu', 'mine', 'We ask for things with: Can you ...?'),
    ('NUEL01QEA01', 'pain', 'I have a pain in my back.', 'have', 'has', 'am', 'Have and has', 'back', 'bag', 'black', 'We use have with I.'),
    ('NUEL01QEA02', 'medicine', 'He takes his medicine after lunch.', 'takes', 'take', 'taking', 'Present simple', 'lunch', 'launch', 'bunch', 'We add s to the verb after he.'),
    ('NUEL01QEA03', 'nurse', 'The nurse is very kind.', 'is', 'are', 'am', 'Verb to be', 'kind', 'king', 'kid', 'We use is with one person, like the nurse.'),
    ('FSEL01QEA01', 'order', 'I would like to order a pizza.', 'would', 'will', 'am', 'Polite requests', 'pizza', 'pasta', 'piece', 'We ask politely with: I would like ...'),
    ('FSEL01QEA02', 'menu', 'The menu has three soups.', 'has', 'have', 'having', 'Have and has', 'soups', 'soaps', 'shops', 'We use has with one thing, like the menu.'),
    ('FSEL01QEA03', 'bill', 'We paid the bill at the counter.', 'paid', 'pay', 'pays', 'Past simple', 'counter', 'country', 'corner', 'The meal is over, so we use the past: paid.'),
    ('BFEL01QEA01', 'deposit', 'He deposits his pay every month.', 'deposits', 'deposit', 'depositing', 'Present simple', 'month', 'mouth', 'moth', 'We add s to the verb after he.'),
    ('BFEL01QEA02', 'loan', 'The bank gave me a loan.', 'gave', 'give', 'gives', 'Past simple', 'bank', 'bark', 'band', 'The loan is in the past, so we use gave.'),
    ('BFEL01QEA03', 'balance', 'Your balance is five hundred dollars.', 'is', 'are', 'am', 'Verb to be', 'dollars', 'dolls', 'doctors', 'We use is with one thing, like your balance.'),
    ('EMEL01QEA01', 'subject', 'The subject of my e-mail is the meeting.', 'is', 'are', 'am', 'Verb to be', 'meeting', 'melting', 'meaning', 'We use is with one thing, like the subject.'),
    ('EMEL01QEA02', 'reply', 'Please reply by Friday.', 'reply', 'replies', 'replying', 'Polite requests', 'Friday', 'fry', 'free', 'We ask with please + the verb.'),
    ('EMEL01QEA03', 'attach', 'I have attached the report.', 'have', 'has', 'am', 'Present perfect', 'report', 'resort', 'repeat', 'We use have + attached with I.');

INSERT INTO flashcards (Flashcards_QID, Keyword, Definition, PREF, Question, VOCAB_PART1, VOCAB_PART1_O1_WO1, VOCAB_PART1_O1_WO2) VALUES
    ('REEL01FL01', 'discount', 'A lower price than usual.', 'T1', 'There is a ten per cent discount today.', 'discount', 'account', 'amount'),
    ('REEL01FL02', 'refund', 'Money given back to a customer.', 'T5', 'A refund is money you pay for a new item.', '0', '1', ''),
    ('REEL01FL03', 'trolley', 'A cart you push in a shop.', 'A1', 'Put the bags in the trolley.', 'trolley', '', ''),
    ('BPIL01FL01', 'complaint', 'When a customer says something is wrong.', 'T1', 'I want to make a complaint.', 'complaint', 'compliment', 'complete'),
    ('BPIL01FL02', 'transfer', 'To send a call to another person.', 'T5', 'To transfer a call is to end it.', '0', '1', ''),
    ('BPIL01FL03', 'issue', 'A problem to solve.', 'A1', 'Let me fix this issue for you.', 'issue', '', ''),
    ('NUEL01FL01', 'fever', 'A body temperature that is too high.', 'T1', 'The child has a high fever.', 'fever', 'fewer', 'river'),
    ('NUEL01FL02', 'bandage', 'A strip of cloth for a wound.', 'T5', 'We put a bandage on our head to sleep.', '0', '1', ''),
    ('NUEL01FL03', 'appointment', 'A time fixed to see the doctor.', 'A1', 'I have an appointment at ten.', 'appointment', '', ''),
    ('FSEL01FL01', 'napkin', 'A paper to clean your mouth and hands.', 'T1', 'Here is a napkin for you.', 'napkin', 'pumpkin', 'kitchen'),
    ('FSEL01FL02', 'takeaway', 'Food you buy to eat somewhere else.', 'T5', 'A takeaway is food you eat at the counter.', '0', '1', ''),
    ('FSEL01FL03', 'tray', 'A flat board to carry food.', 'A1', 'Carry the cups on a tray.', 'tray', '', ''),
    ('BFEL01FL01', 'interest', 'Money the bank pays on your savings.', 'T1', 'The bank pays interest on savings.', 'interest', 'interview', 'internet'),
    ('BFEL01FL02', 'withdraw', 'To take money out of the bank.', 'T5', 'To withdraw money is to put it in the bank.', '0', '1', ''),
    ('BFEL01FL03', 'cheque', 'A paper that tells the bank to pay someone.', 'A1', 'I wrote a cheque for the rent.', 'cheque', '', ''),
    ('EMEL01FL01', 'inbox', 'Where new e-mails arrive.', 'T1', 'I have ten new e-mails in my inbox.', 'inbox', 'index', 'income'),
    ('EMEL01FL02', 'signature', 'Your name at the end of an e-mail.', 'T5', 'The signature goes at the top of an e-mail.', '0', '1', ''),
    ('EMEL01FL03', 'forward', 'To send an e-mail you got to someone else.', 'A1', 'Please forward this e-mail to Ravi.', 'forward', '', '');

------------------------------------------------------------------------------------------------
-- Review level. GEEL03 has the one activity "Review": its tab plays the learner's review queue
-- (a question for each word answered wrongly so far) as review practice.
------------------------------------------------------------------------------------------------
INSERT INTO architecture (set_name, set_title, activities) VALUES
    ('GEEL03', 'Review', 'Review');
